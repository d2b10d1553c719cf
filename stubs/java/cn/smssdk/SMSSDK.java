// Stand-in for SMSSDK: Mob's SMS service is not available here, so every request answers the
// registered handlers, from a worker thread as the service does, with RESULT_ERROR and a Throwable whose
// message is the service's JSON error: its "detail" says that the service is not available.
package cn.smssdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        notAvailable(EVENT_GET_VERIFICATION_CODE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        notAvailable(EVENT_SUBMIT_VERIFICATION_CODE);
    }

    private static void notAvailable(final int event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : sHandlers) {
                    handler.afterEvent(event, RESULT_ERROR, new Throwable("{\"detail\":\"短信验证码服务在此不可用\"}"));
                }
            }
        }).start();
    }
}
