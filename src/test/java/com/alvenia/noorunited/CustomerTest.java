package com.alvenia.noorunited;

import org.junit.Before;

/** The account screens: the app has started from the launcher, and the test logs its customer in. */
public abstract class CustomerTest extends ShopTest {

    @Before
    public void startApp() {
        home();
    }
}
