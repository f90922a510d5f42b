package com.torvitec.proserv.guest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyrero.servpro.byod.api.IEventCall;
import com.cyrero.servpro.byod.api.IEventInfo;
import com.cyrero.servpro.byod.api.ISqualeCallback;
import com.cyrero.servpro.byod.api.SqualeServiceFactory;
import com.cyrero.servpro.byod.api.impl.EventCallParser;
import com.cyrero.servpro.byod.api.impl.SqualeServiceImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the tests: starting the app, waiting for what the stack threads deliver, reading what
 * the native stand-in was handed, and undoing the static state that the services keep.
 */
public class TestSupport {

    /** Keeps what the BYOD service hands on. */
    public static class Recorder implements ISqualeCallback {
        public final List<IEventCall> calls = new CopyOnWriteArrayList<IEventCall>();
        public final List<IEventInfo> infos = new CopyOnWriteArrayList<IEventInfo>();

        @Override
        public void onCallEvent(IEventCall callEvent) {
            calls.add(callEvent);
        }

        @Override
        public void onSipphoneInformation(IEventInfo sipPhoneInformation) {
            infos.add(sipPhoneInformation);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches ByodPhone and waits until the stack has reported itself in service. */
    public static ByodPhone launch() throws Exception {
        ByodPhone activity = Robolectric.buildActivity(ByodPhone.class).setup().get();
        waitFor(() -> SqualeManager.getInstance().getStackStatus() != null);
        return activity;
    }

    /** What the native stand-in logged: settings as name=value, actions as name(arguments). */
    public static List<String> nativeLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SqualeNative")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** A call event of the stack, parsed as the BYOD service parses it. */
    public static IEventCall callEvent(String handler, String callRef, String content) {
        String xml = "<icsEvents><icsEvents:telephony><telhdl:" + handler + "><telhdl:loginName>x</telhdl:loginName>"
                + "<telhdl:callRef>" + callRef + "</telhdl:callRef>" + content
                + "</telhdl:" + handler + "></icsEvents:telephony></icsEvents>";
        return EventCallParser.parseCallEvent(xml, (SqualeServiceImpl) SqualeManager.getInstance().getSqualeService());
    }

    public static IEventCall created(String callRef, String state, String number) {
        return callEvent("onCallCreated", callRef, "<telhdl:callData><tel:state>" + state + "</tel:state></telhdl:callData>"
                + "<telhdl:participant><tel:phoneNumber>" + number + "</tel:phoneNumber></telhdl:participant>");
    }

    /** Ends the services and lets the next factory call take the default folder again. */
    public static void reset() throws Exception {
        SqualeManager manager = SqualeManager.getInstance();
        if (manager.getSqualeService() != null) {
            manager.getSqualeService().destroy();
        }
        SqualeManager.set_instance(null);
        SqualeManager.setGsmCallState(TelephonyManager.CALL_STATE_IDLE);
        Field pathSet = SqualeServiceFactory.class.getDeclaredField("cfgFilePathSetted");
        pathSet.setAccessible(true);
        pathSet.setBoolean(null, false);
    }
}
