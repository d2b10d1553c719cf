package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = com.gmedia.dayooapp.R.string.app_name;

        private string() {
        }
    }

    public static final class layout {
        public static final int upush_bar_image_notification = com.gmedia.dayooapp.R.layout.upush_bar_image_notification;
        public static final int upush_notification_banner = com.gmedia.dayooapp.R.layout.upush_notification_banner;

        private layout() {
        }
    }

    public static final class id {
        public static final int notification_bar_image = com.gmedia.dayooapp.R.id.notification_bar_image;
        public static final int u_push_notification_banner_image = com.gmedia.dayooapp.R.id.u_push_notification_banner_image;
        public static final int u_push_notification_content = com.gmedia.dayooapp.R.id.u_push_notification_content;
        public static final int u_push_notification_icon = com.gmedia.dayooapp.R.id.u_push_notification_icon;
        public static final int u_push_notification_title = com.gmedia.dayooapp.R.id.u_push_notification_title;
        public static final int u_push_notification_top = com.gmedia.dayooapp.R.id.u_push_notification_top;

        private id() {
        }
    }
}
