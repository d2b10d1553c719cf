package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755044;

        private string() {
        }
    }

    public static final class layout {
        public static final int upush_bar_image_notification = 2131493107;
        public static final int upush_notification_banner = 2131493108;

        private layout() {
        }
    }

    public static final class id {
        public static final int notification_bar_image = 2131296776;
        public static final int u_push_notification_banner_image = 2131297109;
        public static final int u_push_notification_content = 2131297110;
        public static final int u_push_notification_icon = 2131297111;
        public static final int u_push_notification_title = 2131297112;
        public static final int u_push_notification_top = 2131297113;

        private id() {
        }
    }
}
