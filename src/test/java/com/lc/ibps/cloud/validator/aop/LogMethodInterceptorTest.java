/*
 * Records application events during each test and checks the SystemLogEvents produced by the
 * logging interceptor. A signed-in call must yield one event carrying the URI and the user from
 * the X-User headers. An anonymous call yields none, and so does one whose path is in the
 * interceptor's ignores. A failing call must carry its exception.
 */
package com.lc.ibps.cloud.validator.aop;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.lc.ibps.base.framework.data.logger.event.SystemLogEvent;
import com.lc.ibps.base.framework.data.logger.event.SystemLogModel;
import com.lc.ibps.example.ExampleApplication;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@RecordApplicationEvents
class LogMethodInterceptorTest {
	@Autowired
	private MockMvc mvc;
	@Autowired
	private ApplicationEvents events;
	@Autowired
	private LogMethodInterceptor interceptor;

	@Test
	void signedInCallIsLoggedOnce() throws Exception {
		// The headers sign in user u1, named Alice, for this request only; the logged id and name
		// must match them.
		mvc.perform(signedIn(get("/example/get").param("id", "1")));
		assertThat(logs()).singleElement().satisfies(log -> {
			assertThat(log.getUri()).isEqualTo("/example/get");
			assertThat(log.getUserId()).isEqualTo("u1");
			assertThat(log.getUserName()).isEqualTo("Alice");
			assertThat(log.getThr()).isNull();
		});
	}

	@Test
	void anonymousAndIgnoredCallsAreNotLogged() throws Exception {
		mvc.perform(get("/example/get").param("id", "1"));
		// The interceptor is a shared bean, so its ignores are saved and restored in finally;
		// otherwise later tests would run with this path ignored.
		String ignores = interceptor.getIgnores();
		interceptor.setIgnores("/example/get");
		try {
			mvc.perform(signedIn(get("/example/get").param("id", "1")));
		} finally {
			interceptor.setIgnores(ignores);
		}
		// Neither the anonymous call nor the ignored call may add an event. Recording is per test,
		// so events from other tests are not counted.
		assertThat(logs()).isEmpty();
	}

	@Test
	void failingCallIsLoggedWithItsException() throws Exception {
		mvc.perform(signedIn(get("/example/fail")));
		// The event's exception must be the one the endpoint threw, matched by its message.
		assertThat(logs()).singleElement()
				.satisfies(log -> assertThat(log.getThr()).hasMessage("example failure"));
	}

	private MockHttpServletRequestBuilder signedIn(MockHttpServletRequestBuilder request) {
		return request.header("X-User-Id", "u1").header("X-User-Name", "Alice");
	}

	private List<SystemLogModel> logs() {
		// Maps the SystemLogEvents recorded in this test to their models.
		return events.stream(SystemLogEvent.class).map(SystemLogEvent::getModel).collect(Collectors.toList());
	}
}
