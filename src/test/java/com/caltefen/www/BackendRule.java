/*
 * A JUnit rule that gives each test its own Backend, serving from the stubs directory, and stops
 * it afterwards. It also lets a test block until that backend has recorded a report carrying a
 * given action.
 */
package com.caltefen.www;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.nio.file.Paths;

import backend.Backend;

/**
 * Test helper: runs the backend's stand-in (stubs/) on this machine for one test.
 */
public class BackendRule extends ExternalResource {

    public Backend backend;

    @Override
    protected void before() throws Throwable {
        // A fresh Backend is built before every test. Port 1883 is the one the MQTT tests dial at
        // 127.0.0.1.
        backend = new Backend(Paths.get("stubs"), 1883, 80);
    }

    @Override
    protected void after() {
        // This stops whichever Backend the field holds at the end, including one a test put there
        // in place of the first.
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Waits until the backend got a report with this action, and returns it.
     */
    public JSONObject report(String action) throws InterruptedException {
        // A one-element array lets the lambda hand the match back. Host.waitFor asserts on
        // timeout, so a normal return always carries a non-null report.
        JSONObject[] found = new JSONObject[1];
        Host.waitFor(() -> {
            for (JSONObject report : backend.reports()) {
                if (action.equals(report.optString("action"))) {
                    found[0] = report;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
