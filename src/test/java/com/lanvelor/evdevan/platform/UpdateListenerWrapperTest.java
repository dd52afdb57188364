/*
 * Checks how two linked UpdateListenerWrapper instances, one per update source and both wrapping
 * the same game listener, merge the two sources' answers into what the game sees. The game
 * listener is a Proxy that records each call as its method name plus its first argument, if any.
 */
package com.lanvelor.evdevan.platform;

import static org.junit.Assert.assertEquals;

import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.welvaren.net.WelvarenException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UpdateListenerWrapperTest {
    private final List<String> events = new ArrayList<String>();
    private final SsjjFNUpdateListener game = (SsjjFNUpdateListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{SsjjFNUpdateListener.class},
            (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0])));
    private final UpdateListenerWrapper fn = new UpdateListenerWrapper(game);
    private final UpdateListenerWrapper platform = new UpdateListenerWrapper(game);

    {
        // The instance initializer runs after the field initializers above, so both wrappers exist
        // when each is linked to the other.
        fn.setOtherListener(platform);
        platform.setOtherListener(fn);
    }

    @Test
    public void firstUpdateClaimsDeliveryOverAnEarlierFinish() {
        platform.onNotNewVersion(); // held back: the other source has not answered yet
        fn.onNormalUpdateLoading();
        // A second finishing answer from the platform, after fn has started an update, is expected
        // to be dropped.
        platform.onCheckVersionFailure();
        fn.onCancelNormalUpdate();
        assertEquals(Arrays.asList("onNormalUpdateLoading", "onCancelNormalUpdate"), events);
    }

    @Test
    public void secondFinishIsDeliveredAndTheFirstSourceStaysSilent() {
        fn.onCheckVersionFailure();
        platform.onWelvarenException(new WelvarenException("plugin"));
        fn.onNetWorkError();
        // Only the platform's exception, delivered as onException, is expected; fn's earlier
        // failure and later network error stay silent.
        assertEquals(Arrays.asList("onException com.welvaren.net.WelvarenException: plugin"), events);
    }
}
