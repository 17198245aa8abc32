package com.dradavex.store;

public final class R
{
    public static final class string 
    {
        public static final int billing_button_ok					= 0x7f060033;
        public static final int billing_not_supported_message   	= 0x7f060032;
        public static final int billing_not_supported_title 	   	= 0x7f060031;
        public static final int purchase_failed_message				= 0x7f060035;
        public static final int purchase_failed_title				= 0x7f060034;
    }
}
