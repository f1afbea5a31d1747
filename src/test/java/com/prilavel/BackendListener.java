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
        try {
            backend.BackendServer.start(8721, 8722);
        } catch (RuntimeException e) {
            // the ports are taken: a stand-in started by another run already serves this machine
            System.out.println("backend stand-in not started: " + e);
        }
    }
}
