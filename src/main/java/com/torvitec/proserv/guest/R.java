package com.torvitec.proserv.guest;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int add_favorite_black=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icon_nc=0x7f020002;
    }
    public static final class id {
        public static final int camera_preview=0x7f070000;
        public static final int name=0x7f070004;
        public static final int num_chambre=0x7f070005;
        public static final int preview_view=0x7f070001;
        public static final int status_view=0x7f070003;
        public static final int viewfinder_view=0x7f070002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int capture=0x7f030001;
        public static final int dialog=0x7f030002;
    }
    public static final class string {
        public static final int DeviceNotFound_Title=0x7f050044;
        public static final int DeviceNotFound_message=0x7f050043;
        public static final int NbCallSipReached_Title=0x7f050042;
        public static final int NbCallSipReached_message=0x7f050041;
        public static final int all=0x7f05000c;
        public static final int app_name_guest=0x7f050000;
        public static final int app_no_connected=0x7f050037;
        public static final int app_started=0x7f050038;
        public static final int battery_Optimiz=0x7f05004a;
        public static final int call=0x7f05003e;
        public static final int call_failed=0x7f05001b;
        public static final int call_failed_title=0x7f05001a;
        public static final int calling_text=0x7f050024;
        public static final int cancel_message=0x7f05003f;
        public static final int close=0x7f05000d;
        public static final int confirm_GSMCall=0x7f050045;
        public static final int continue_message=0x7f050040;
        public static final int create_new_favorite=0x7f050013;
        public static final int delete=0x7f05003d;
        public static final int delete_favorite_msg=0x7f05000f;
        public static final int delete_favorite_msg_title=0x7f050010;
        public static final int device_does_not_support_battery_op=0x7f05004c;
        public static final int dialpad=0x7f05000b;
        public static final int disable_notif=0x7f050049;
        public static final int enable_notif=0x7f050048;
        public static final int error_404_load_device_config=0x7f05002f;
        public static final int error_404_load_speedDial_list=0x7f050031;
        public static final int error_404_without_ID=0x7f050032;
        public static final int error_500_load_device_config=0x7f05002e;
        public static final int error_500_load_speedDial_list=0x7f050033;
        public static final int error_btn=0x7f050027;
        public static final int error_load_device_config=0x7f05002b;
        public static final int error_load_directory_info=0x7f05004d;
        public static final int error_load_help=0x7f050039;
        public static final int error_load_notification=0x7f05004e;
        public static final int error_load_speedDial_list=0x7f050030;
        public static final int error_noValid_QRcode=0x7f050028;
        public static final int error_noValid_QRcode_button=0x7f050029;
        public static final int error_no_network_load_device_config=0x7f05002c;
        public static final int error_no_network_load_speedDial_list=0x7f050034;
        public static final int error_registrationWithoutId=0x7f050036;
        public static final int error_setConfiguration=0x7f05002a;
        public static final int error_timed_out_load_device_config=0x7f05002d;
        public static final int error_timed_out_load_speedDial_list=0x7f050035;
        public static final int exit=0x7f05001d;
        public static final int exit_confirm=0x7f05001f;
        public static final int favorite=0x7f05000a;
        public static final int formule=0x7f050016;
        public static final int help_on_dialing=0x7f050019;
        public static final int home=0x7f050018;
        public static final int hotel_directory=0x7f050009;
        public static final int in_call_text=0x7f050023;
        public static final int load_warning=0x7f05003a;
        public static final int loading_text=0x7f050025;
        public static final int logOut=0x7f05001c;
        public static final int logOut_confirm=0x7f05001e;
        public static final int login=0x7f050005;
        public static final int mgs_notification=0x7f050047;
        public static final int msg_default_status=0x7f050046;
        public static final int name=0x7f050001;
        public static final int new_favorite=0x7f050014;
        public static final int new_favorite_added=0x7f05000e;
        public static final int new_welcome_text=0x7f050007;
        public static final int new_welcome_text_full=0x7f050008;
        public static final int no_msg=0x7f050012;
        public static final int phone_number_text=0x7f050017;
        public static final int receiving_answer=0x7f050021;
        public static final int receiving_call=0x7f050020;
        public static final int receiving_decline=0x7f050022;
        public static final int room=0x7f050004;
        public static final int room_number=0x7f050002;
        public static final int room_number_abr=0x7f050003;
        public static final int save=0x7f05003c;
        public static final int scan=0x7f050006;
        public static final int sign_out_text=0x7f050026;
        public static final int title_warning=0x7f05003b;
        public static final int voice_mail=0x7f05004b;
        public static final int welcome=0x7f050015;
        public static final int yes_msg=0x7f050011;
    }
    public static final class style {
        public static final int CustomDialog=0x7f060000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
