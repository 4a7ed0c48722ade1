// Stand-in for the shop's backend, used by the tests (starts stubs.backend.StubBackend); not the real service.
package au.com.weltetro.android;

import org.junit.rules.ExternalResource;

import stubs.backend.StubBackend;

public class StubBackendRule extends ExternalResource {
    public static final String PROPERTY = "weltetro.backend.url";

    private StubBackend backend;

    @Override
    protected void before() {
        backend = StubBackend.start();
        System.setProperty(PROPERTY, backend.baseUrl());
    }

    @Override
    protected void after() {
        backend.stop();
        System.clearProperty(PROPERTY);
    }

    public StubBackend backend() {
        return backend;
    }
}
