package com.prilavel;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in (stubs/backend) once per test JVM, outside Robolectric's sandbox, on
 * the ports Constant.API and Constant.SOCKET point at. Registered in the pom's surefire config.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        backend.BackendServer.start(8721, 8722);
    }
}
