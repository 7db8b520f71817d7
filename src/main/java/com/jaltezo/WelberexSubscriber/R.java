package com.jaltezo.WelberexSubscriber;

public final class R {
	public final static class drawable {
		public final static int back_letter_all_landscape = 0x7f020001;
		public final static int button = 0x7f020003;
		public final static int button_backtomenu = 0x7f020004;
		public final static int button_close = 0x7f020005;
		public final static int button_subscribe = 0x7f020006;
	}
	
	public final static class layout {
		public final static int welberex_subscriber_layout = 0x7f030001;
	}
	
	public final static class id {
		public final static int welberex_subscriber_BackButton = 0x7f0c0017;
		public final static int welberex_subscriber_EmailEditText = 0x7f0c001c;
		public final static int welberex_subscriber_ImageView01 = 0x7f0c001a;
		public final static int welberex_subscriber_InfoTextView = 0x7f0c0018;
		public final static int welberex_subscriber_NameEditText = 0x7f0c001b;
		public final static int welberex_subscriber_PrivacyTextView = 0x7f0c0020;
		public final static int welberex_subscriber_SubscribeButton = 0x7f0c001d;
		public final static int welberex_subscriber_SubscribeLayout = 0x7f0c0019;
		public final static int welberex_subscriber_ThankButton = 0x7f0c001f;
		public final static int welberex_subscriber_ThankLayout = 0x7f0c001e;
		public final static int ImageView01 = 0x7f0c0016;
	}
	
	public final static class string {
		public final static int welberex_subscriber_back = 0x7f06002e;
		public final static int welberex_subscriber_email_hint = 0x7f060011;
		public final static int welberex_subscriber_error_title = 0x7f060012;
		public final static int welberex_subscriber_info = 0x7f060013;
		public final static int welberex_subscriber_invalid_email_text = 0x7f060014;
		public final static int welberex_subscriber_name_hint = 0x7f060015;
		public final static int welberex_subscriber_ok = 0x7f060016;
		public final static int welberex_subscriber_privacy = 0x7f060017;
		public final static int welberex_subscriber_request_failed = 0x7f060018;
		public final static int welberex_subscriber_subscribe = 0x7f060019;
		public final static int welberex_subscriber_thank_you1 = 0x7f06001a;
		public final static int welberex_subscriber_thank_you2 = 0x7f06001b;
		public final static int welberex_subscriber_title = 0x7f06001c;
		public final static int welberex_subscriber_wait = 0x7f06001d;
	}
}
