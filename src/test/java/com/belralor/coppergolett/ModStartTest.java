package com.belralor.coppergolett;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void bootLogsListenersAndConfig() {
        TestHost.start();
        assertTrue(TestHost.log().contains("[coppergolett] Registered event listeners."), TestHost.log());
        assertTrue(TestHost.log().contains("Loaded 1 config(s)"));
    }
}
