package com.syvovio.maccountcenter;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transparent_background=0x7f040000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int msg_new_ver=0x7f070001;
        public static final int msg_new_ver_remarks=0x7f070003;
        public static final int msg_old_ver=0x7f070002;
        public static final int total_face_in_self_update_pop_dlg=0x7f070000;
        public static final int update_now=0x7f070004;
    }
    public static final class layout {
        public static final int popup_dialog_self_update=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int blackDialog=0x7f060002;
    }
}
