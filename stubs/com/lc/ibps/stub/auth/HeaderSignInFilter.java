package com.lc.ibps.stub.auth;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.web.context.ContextUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * <pre>
 * 描述：登录服务的替身（stand-in），不是真正的认证。
 * 以请求头 X-User-Id 与 X-User-Name 指定的用户登录本次请求，请求结束时退出；没有 X-User-Id 的请求为匿名。
 * </pre>
 */
@Component
public class HeaderSignInFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String userId = request.getHeader("X-User-Id");
        String fullname = request.getHeader("X-User-Name");
        if (null != userId) {
            ContextUtil.setCurrentUser(new User() {
                @Override
                public String getUserId() {
                    return userId;
                }

                @Override
                public String getFullname() {
                    return fullname;
                }
            });
        }
        try {
            chain.doFilter(request, response);
        } finally {
            ContextUtil.setCurrentUser(null);
        }
    }
}
