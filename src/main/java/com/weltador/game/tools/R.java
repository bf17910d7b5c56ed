package com.weltador.game.tools;

public final class R {
	private R() {
	}

	public static final class style {
		public static final int loading_dialog = 2131624320;

		private style() {
		}
	}

	public static final class string {
		public static final int notice_download_game = 2131558481;
		public static final int notice_exit_content = 2131558482;
		public static final int notice_exit_game = 2131558483;
		public static final int notice_exit_no = 2131558484;
		public static final int notice_exit_title = 2131558485;
		public static final int notice_exit_yes = 2131558486;
		public static final int notice_goto_now = 2131558487;
		public static final int notice_old_game = 2131558488;

		private string() {
		}
	}

	public static final class anim {
		public static final int seawarlibs_loading_anim = 2130771993;

		private anim() {
		}
	}

	public static final class id {
		public static final int dialog_view = 2131230838;
		public static final int img = 2131230860;
		public static final int tipTextView = 2131230951;

		private id() {
		}
	}

	public static final class drawable {

		public static final int publicloading = 2131165370;

		private drawable() {
		}
	}

	public static final class layout {
		public static final int img_layout = 2131427365;
		public static final int seawarlibs_loading_layout = 2131427395;

		private layout() {
		}
	}

}
