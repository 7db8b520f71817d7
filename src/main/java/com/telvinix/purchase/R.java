package com.telvinix.purchase;


public final class R {
    public static final class raw {
        public static final int zaltator_infra=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020019;
        public static final int ic_notification_zaltator=0x7f02001a;
        public static final int zaltator_icon=0x7f020027;
    }
    public static final class string {
        public static final int tstore_dialog_cancel=0x7f060055;
        public static final int tstore_dialog_ok=0x7f060056;
        public static final int tstore_error=0x7f060057;
        public static final int tstore_success=0x7f060058;
        public static final int samsung_dlg_msg_payment_cancelled=0x7f060033;
        public static final int samsung_dlg_msg_payment_success=0x7f060034;
        public static final int samsung_dlg_title_payment_cancelled=0x7f060035;
        public static final int samsung_dlg_title_payment_error=0x7f060036;
        public static final int samsung_dlg_title_payment_success=0x7f060037;
        public static final int samsung_dlg_title_samsungaccount_authentication=0x7f060038;
        public static final int samsung_in_app_purchase=0x7f060039;
        public static final int samsung_invalid_iap_package=0x7f06003a;
        public static final int samsung_msg_authentication_has_been_cancelled=0x7f06003b;
        public static final int samsung_msg_failed_to_initialize_iap=0x7f06003c;
        public static final int samsung_msg_failed_to_load_list_of_product=0x7f06003d;
        public static final int samsung_msg_failed_to_load_list_of_purchase=0x7f06003e;
        public static final int samsung_msg_iap_is_not_installed=0x7f06003f;
        public static final int samsung_msg_iap_service_bind_failed=0x7f060040;
        public static final int samsung_msg_iap_upgrade_is_requred=0x7f060041;
        public static final int samsung_msg_invalid_purchase=0x7f060042;
        public static final int samsung_msg_payment_was_not_processed_successfully=0x7f060043;
        public static final int samsung_purchase_is_not_bought=0x7f060044;
        public static final int samsung_waiting_ing=0x7f060045;
    }
    public static final class style {
        public static final int ZaltatorActivity=0x7f0a0013;
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
