/*
 * Shows the tersafe2 MessageBoxDialog on a resumed Robolectric activity and checks its texts, its
 * left button background, the adapter callbacks, the link label and when a button click dismisses
 * the box. texts collects every TextView's text depth-first in child order, so the list assertions
 * also fix the order in which the views are laid out. The dialog's window is reached as the root
 * view of its title field, and isAttachedToWindow tells whether it is still shown.
 */
package com.tencent.tersafe2.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageBoxDialogTest {
    private Activity activity;
    /**
     * Button names in the order the adapter was called.
     */
    private final List<String> clicks = new ArrayList<>();
    private final MessageBoxDialog.IMessageBoxDialogAdapter adapter = new MessageBoxDialog.IMessageBoxDialogAdapter() {
        public void onLeftBtn() {
            clicks.add("left");
        }

        public void onRightBtn() {
            clicks.add("right");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Button extends TextView, so button labels are collected and not descended into. Example: a
     * root holding the title, the message and a row of two buttons gives [title, message, left,
     * right].
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void showsItsTextsAndAClickReachesTheAdapterAndDismisses() {
        MessageBoxDialog dialog = new MessageBoxDialog(activity);
        dialog.show("Security", "Please restart the game", "OK", "Cancel", adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // The title's root view is the dialog window's top view, used below to see whether the box
        // is still shown.
        View window = dialog.m_titleTxt.getRootView();
        assertTrue(window.isAttachedToWindow());
        assertEquals(Arrays.asList("Security", "Please restart the game", "OK", "Cancel"), texts(window, new ArrayList<String>()));
        // The left button's background is expected to be a NinePatchDrawable.
        assertTrue(dialog.m_leftBtn.getBackground() instanceof NinePatchDrawable);

        // By default a click both reaches the adapter and dismisses the box, detaching its window.
        dialog.m_rightBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("right"), clicks);
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void linkOpensItsUrlAndButtonsMayKeepTheBoxShown() {
        MessageBoxDialog dialog = new MessageBoxDialog(activity);
        // Set before showing, so button clicks leave the box open.
        dialog.m_doNotDismissAfterClickDialogBtn = true;
        dialog.showWithLinkLabel("Security", "Update needed", "Later", "Update", "Details", "http://127.0.0.1/help", adapter);
        shadowOf(Looper.getMainLooper()).idle();
        View window = dialog.m_titleTxt.getRootView();
        // The link label's text comes between the message and the buttons in view order.
        assertEquals(Arrays.asList("Security", "Update needed", "Details", "Later", "Update"), texts(window, new ArrayList<String>()));

        dialog.m_linkTextLabel.performClick();
        // The link click is expected to start an ACTION_VIEW intent for the given URL on the
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/help", started.getDataString());

        dialog.m_leftBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The left click is recorded, but the box stays shown because of the do-not-dismiss flag.
        assertTrue(window.isAttachedToWindow());

        // the right button can still be made to close it
        dialog.m_forceDismissAfterClickRightBtn = true;
        dialog.m_rightBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("left", "right"), clicks);
        assertFalse(window.isAttachedToWindow());
    }
}
