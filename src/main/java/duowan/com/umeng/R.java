package duowan.com.umeng;

public final class R {
	public static final class layout{

		public static final int umeng_common_download_notification =0x7f040093;
		public static final int umeng_update_dialog=0x7f0400a3;
		
		public final static int tb_munion_aditem = 0x7f040086;
	};
	public static final class id {
		public static final int umeng_update_frame=0x7f0a021e;
		public static final int umeng_update_wifi_indicator=0x7f0a021f;
		public static final int umeng_update_id_close=0x7f0a0220;
		public static final int umeng_update_content=0x7f0a0221;
		public static final int umeng_update_id_check=0x7f0a0222;
		public static final int umeng_update_id_ok=0x7f0a0223;
		public static final int umeng_update_id_cancel=0x7f0a0224;
		public static final int umeng_update_id_ignore=0x7f0a0225;
		
		public static final int umeng_common_icon_view = 0x7f0a01ee;
		public static final int umeng_common_notification_controller = 0x7f0a01ef;
		public static final int umeng_common_rich_notification_continue = 0x7f0a01f0;
		public static final int umeng_common_rich_notification_cancel = 0x7f0a01f1;
		public static final int umeng_common_notification = 0x7f0a01f2;
		public static final int umeng_common_title = 0x7f0a01f3;
		public static final int umeng_common_progress_text = 0x7f0a01f4;
		public static final int umeng_common_progress_bar = 0x7f0a01f5;
		public final static int ad_image = 0x7f0a01cb;
	};
	public static final class drawable {
		public static final int umeng_update_close_bg_normal=0x7f0201a2;
		public static final int umeng_update_close_bg_tap=0x7f0201a3;
		

		public static final int umeng_common_gradient_green = 0x7f020184;
		public static final int umeng_common_gradient_orange = 0x7f020185;
		public static final int umeng_common_gradient_red = 0x7f020186;
		

		public static final int umeng_update_btn_check_off_holo_light=0x7f020193;
		public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020192;
		public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020194;
		public static final int umeng_update_btn_check_on_holo_light=0x7f020196;
		public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020195;
		public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020197;
		public static final int umeng_update_button_check_selector=0x7f02019c;
		public static final int umeng_update_button_close_bg_selector=0x7f02019d;
		public static final int umeng_update_button_ok_bg_focused=0x7f02019e;
		public static final int umeng_update_button_ok_bg_normal=0x7f02019f;
		public static final int umeng_update_button_ok_bg_tap=0x7f0201a1;
		public static final int umeng_update_button_ok_bg_selector=0x7f0201a0;
		public static final int umeng_update_button_cancel_bg_focused=0x7f020198;
		public static final int umeng_update_button_cancel_bg_normal=0x7f020199;
		public static final int umeng_update_button_cancel_bg_tap=0x7f02019b;
		public static final int umeng_update_button_cancel_bg_selector=0x7f02019a;
		public static final int umeng_update_dialog_bg=0x7f0201a4;
		public static final int umeng_update_title_bg=0x7f0201a5;
		public static final int umeng_update_wifi_disable=0x7f0201a6;
		
		public final static int  tb_munion_item_selector= 0x7f02017d;
		
		public final static int tb_munion_icon = 0x7f02017c;
	};
	public static final class string {
		public static final int UMNewVersion=0x7f080005;
		public static final int UMUpdateSize=0x7f08000b;
		public static final int UMUpdateContent=0x7f080009;
		public static final int UMTargetSize=0x7f080007;
		public static final int UMUpdateNow=0x7f08000a;
		public static final int UMNotNow=0x7f080006;
		public static final int UMIgnore=0x7f080004;
		public static final int UMAppUpdate=0x7f080000;
		public static final int UMUpdateTitle=0x7f08000c;
		public static final int UMGprsCondition=0x7f080003;
		public static final int UMBreak_Network=0x7f080001;
		public static final int UMDialog_InstallAPK=0x7f080002;
		public static final int UMToast_IsUpdating=0x7f080008;
		public static final int UMUpdateCheck=0x7f080048;
		
		public final static int tb_munion_tip_download_prefix = 0x7f080135;
		public static final int umeng_common_icon = 0x7f080155;
		
		/*** Begin donwnload 相关******************************/
		//文件下载失败
		public static final int umeng_common_download_failed = 0x7f08001a;
		//'新版本已经下载完成，点击安装'
		public static final int umeng_common_download_finish = 0x7f08001b;
		// 正在下载  通知栏前缀
		public static final int umeng_common_download_notification_prefix = 0x7f08001c;
		// 正在暂停  通知栏前缀
		public static final int umeng_common_pause_notification_prefix = 0x7f080020;
		// download successfully
		public static final int umeng_common_silent_download_finish = 0x7f080021;
		//正在下载
		public static final int umeng_common_start_download_notification = 0x7f080022;
		public static final int umeng_common_network_break_alert = 0x7f08001e;
		//下载未完成，是否继续
		public static final int umeng_common_info_interrupt = 0x7f08001d;
		public static final int umeng_common_patch_finish = 0x7f08001f;
		//正在差量更新
		public static final int umeng_common_start_patch_notification = 0x7f080023;
		//安装包已存在，是否安装
		public static final int umeng_common_action_info_exist = 0x7f080018;
		//取消
		public static final int umeng_common_action_cancel = 0x7f080016;
		//暂停
		public static final int umeng_common_action_pause = 0x7f080019;
		//继续
		public static final int umeng_common_action_continue = 0x7f080017;

	};

	public static final class color {
		public final static int tb_munion_item_force = 0x7f09009f;
	}
}
