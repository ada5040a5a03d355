package cz.sellefen.workerapp;

public final class R {
    private R() {
    }

    public static final class color {
        public static int app_background = 0x7f05001d;
        public static int brand_blue = 0x7f050022;
        public static int brand_blue_dark = 0x7f050023;
        public static int brand_on_blue = 0x7f050024;
        public static int brand_on_yellow = 0x7f050025;
        public static int brand_yellow = 0x7f050026;
        public static int journal_action_button_bg = 0x7f050070;
        public static int journal_action_button_text = 0x7f050071;
        public static int journal_btn_active_bg = 0x7f050072;
        public static int journal_btn_active_text = 0x7f050073;
        public static int journal_btn_inactive_bg = 0x7f050074;
        public static int journal_btn_inactive_text = 0x7f050075;
        public static int journal_btn_pressed_bg = 0x7f050076;
        public static int navigation_bar_bg = 0x7f050305;
        public static int planning_holiday_fg = 0x7f050308;
        public static int planning_weekend_fg = 0x7f050309;
        public static int status_approved_bg = 0x7f050318;
        public static int status_approved_fg = 0x7f050319;
        public static int status_bar_bg = 0x7f05031a;
        public static int status_pending_bg = 0x7f05031b;
        public static int status_pending_fg = 0x7f05031c;
        public static int status_rejected_bg = 0x7f05031d;
        public static int status_rejected_fg = 0x7f05031e;
        public static int surface_card = 0x7f05031f;
        public static int surface_muted = 0x7f050320;
        public static int surface_outline = 0x7f050321;
        public static int text_primary = 0x7f050328;
        public static int text_secondary = 0x7f050329;
        public static int type_chip_bg = 0x7f05032c;
        public static int type_chip_fg = 0x7f05032d;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon_source = 0x7f070077;
        public static int bg_popup_menu = 0x7f07007a;
        public static int ic_menu_square_hamburger = 0x7f0700aa;
        public static int logo = 0x7f0700b1;

        private drawable() {
        }
    }

    public static final class id {
        public static int breakMinutesInput = 0x7f080064;
        public static int controlsCard = 0x7f080084;
        public static int currentDateText = 0x7f080089;
        public static int dateInput = 0x7f08008f;
        public static int dateText = 0x7f080090;
        public static int emptyStateText = 0x7f0800b7;
        public static int endTimeInput = 0x7f0800b9;
        public static int errorText = 0x7f0800bd;
        public static int headerCard = 0x7f0800db;
        public static int hoursInput = 0x7f0800e3;
        public static int hoursText = 0x7f0800e4;
        public static int invoiceCaptureQuickButton = 0x7f0800f1;
        public static int journalDescriptionInput = 0x7f0800f6;
        public static int journalDraftsList = 0x7f0800f7;
        public static int journalEditDateInput = 0x7f0800f8;
        public static int journalEditDescriptionInput = 0x7f0800f9;
        public static int journalEditNoteInput = 0x7f0800fa;
        public static int journalEditProjectInput = 0x7f0800fb;
        public static int journalEditWeatherInput = 0x7f0800fc;
        public static int journalEntriesList = 0x7f0800fd;
        public static int journalEntryDateInput = 0x7f0800fe;
        public static int journalProjectIdInput = 0x7f0800ff;
        public static int journalRecordStartButton = 0x7f080100;
        public static int journalRecordStatusText = 0x7f080101;
        public static int journalRecordStopButton = 0x7f080102;
        public static int journalRefreshButton = 0x7f080103;
        public static int journalTranscriptInput = 0x7f080104;
        public static int journalVoiceDraftQuickButton = 0x7f080105;
        public static int loginButton = 0x7f080113;
        public static int loginCard = 0x7f080114;
        public static int loginSubtitleText = 0x7f080115;
        public static int logoImage = 0x7f080116;
        public static int managerInvoiceSectionCard = 0x7f080118;
        public static int managerJournalSectionCard = 0x7f080119;
        public static int menu_about_app = 0x7f080133;
        public static int menu_logout = 0x7f080134;
        public static int menu_planning_calendar = 0x7f080135;
        public static int menu_section_invoice = 0x7f080136;
        public static int menu_section_journal = 0x7f080137;
        public static int menu_section_worklogs = 0x7f080138;
        public static int menu_settings = 0x7f080139;
        public static int monthInput = 0x7f08013d;
        public static int newWorklogButton = 0x7f080167;
        public static int noteInput = 0x7f08016d;
        public static int noteText = 0x7f08016e;
        public static int panelTitle = 0x7f080187;
        public static int passwordInput = 0x7f08018d;
        public static int passwordLayout = 0x7f08018e;
        public static int planningCalendarGrid = 0x7f080195;
        public static int planningMonthLabel = 0x7f080196;
        public static int planningNextButton = 0x7f080197;
        public static int planningPickMonthButton = 0x7f080198;
        public static int planningPrevButton = 0x7f080199;
        public static int planningSummaryText = 0x7f08019a;
        public static int printDescriptionInput = 0x7f08019f;
        public static int progressBar = 0x7f0801a0;
        public static int projectInput = 0x7f0801a3;
        public static int projectLayout = 0x7f0801a4;
        public static int projectText = 0x7f0801a5;
        public static int settingsBreakMinutesInput = 0x7f0801c8;
        public static int settingsCurrentPasswordInput = 0x7f0801c9;
        public static int settingsEmailInput = 0x7f0801ca;
        public static int settingsEndTimeInput = 0x7f0801cb;
        public static int settingsHoursPreview = 0x7f0801cc;
        public static int settingsNewPasswordInput = 0x7f0801cd;
        public static int settingsStartTimeInput = 0x7f0801ce;
        public static int startTimeInput = 0x7f0801ec;
        public static int statusText = 0x7f0801f1;
        public static int timeOrHoursInfo = 0x7f080216;
        public static int titleText = 0x7f080219;
        public static int topControls = 0x7f08021d;
        public static int topMenuButton = 0x7f08021e;
        public static int typeInput = 0x7f08022c;
        public static int typeText = 0x7f08022d;
        public static int userNameText = 0x7f080233;
        public static int usernameInput = 0x7f080234;
        public static int usernameLayout = 0x7f080235;
        public static int worklogCard = 0x7f080244;
        public static int worklogsRecycler = 0x7f080245;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_login = 0x7f0b001c;
        public static int activity_worklogs = 0x7f0b001d;
        public static int dialog_create_worklog = 0x7f0b002e;
        public static int dialog_edit_journal_entry = 0x7f0b002f;
        public static int dialog_journal_voice_draft = 0x7f0b0030;
        public static int dialog_planning_calendar = 0x7f0b0031;
        public static int dialog_worker_settings = 0x7f0b0032;
        public static int item_worklog = 0x7f0b0035;

        private layout() {
        }
    }

    public static final class menu {
        public static int worklogs_top_menu = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_app_message = 0x7f10001b;
        public static int about_app_title = 0x7f10001c;
        public static int action_delete = 0x7f10001d;
        public static int action_edit = 0x7f10001e;
        public static int app_name = 0x7f100020;
        public static int cancel = 0x7f10002f;
        public static int close = 0x7f100034;
        public static int current_password = 0x7f100047;
        public static int date = 0x7f100048;
        public static int date_cz_hint = 0x7f100049;
        public static int default_hours_preview = 0x7f10004a;
        public static int delete_dialog_message = 0x7f10004b;
        public static int delete_dialog_title = 0x7f10004c;
        public static int edit_worklog = 0x7f10004d;
        public static int email = 0x7f10004e;
        public static int empty_worklogs = 0x7f10004f;
        public static int end_time = 0x7f100050;
        public static int error_api_communication = 0x7f100052;
        public static int error_audio_permission_required = 0x7f100053;
        public static int error_audio_recording_failed = 0x7f100054;
        public static int error_break_invalid = 0x7f100055;
        public static int error_data_load_failed = 0x7f100056;
        public static int error_date_format = 0x7f100057;
        public static int error_fill_credentials = 0x7f100058;
        public static int error_fill_time_both = 0x7f100059;
        public static int error_fill_time_or_hours = 0x7f10005a;
        public static int error_hours_changed_require_time = 0x7f10005b;
        public static int error_hours_positive = 0x7f10005c;
        public static int error_invalid_email = 0x7f10005e;
        public static int error_invalid_login = 0x7f10005f;
        public static int error_journal_date_invalid = 0x7f100060;
        public static int error_journal_description_required = 0x7f100061;
        public static int error_journal_entry_update_failed = 0x7f100062;
        public static int error_journal_input_required = 0x7f100063;
        public static int error_journal_manager_only = 0x7f100064;
        public static int error_journal_project_invalid = 0x7f100065;
        public static int error_journal_transcript_required = 0x7f100066;
        public static int error_journal_voice_draft_save_failed = 0x7f100067;
        public static int error_login_failed = 0x7f100068;
        public static int error_login_locked = 0x7f100069;
        public static int error_month_format = 0x7f10006a;
        public static int error_net_hours = 0x7f10006b;
        public static int error_select_project_for_work = 0x7f10006c;
        public static int error_server_unavailable = 0x7f10006d;
        public static int error_time_order = 0x7f10006e;
        public static int error_worker_only = 0x7f10006f;
        public static int error_worklog_delete_failed = 0x7f100070;
        public static int error_worklog_save_failed = 0x7f100071;
        public static int error_worklog_update_failed = 0x7f100072;
        public static int error_worklogs_load_failed = 0x7f100073;
        public static int flag_cs = 0x7f100077;
        public static int flag_uk = 0x7f100078;
        public static int hours = 0x7f10007a;
        public static int invoice_section_hint = 0x7f10007c;
        public static int journal_description_hint = 0x7f10007e;
        public static int journal_description_label = 0x7f10007f;
        public static int journal_edit_entry_title = 0x7f100080;
        public static int journal_edit_unavailable = 0x7f100081;
        public static int journal_empty_entries = 0x7f100082;
        public static int journal_empty_voice_drafts = 0x7f100083;
        public static int journal_entries_title = 0x7f100084;
        public static int journal_entry_date_hint = 0x7f100085;
        public static int journal_entry_preview_title = 0x7f100086;
        public static int journal_entry_updated = 0x7f100087;
        public static int journal_item_limited = 0x7f100088;
        public static int journal_item_status = 0x7f100089;
        public static int journal_item_workers = 0x7f10008a;
        public static int journal_project_id_hint = 0x7f10008b;
        public static int journal_record_start = 0x7f10008c;
        public static int journal_record_status_discarded = 0x7f10008d;
        public static int journal_record_status_idle = 0x7f10008e;
        public static int journal_record_status_ready = 0x7f10008f;
        public static int journal_record_status_recording = 0x7f100090;
        public static int journal_record_stop = 0x7f100091;
        public static int journal_transcript_hint = 0x7f100092;
        public static int journal_unprocessed_title = 0x7f100093;
        public static int journal_voice_draft_title = 0x7f100094;
        public static int lang_cs = 0x7f100095;
        public static int lang_uk = 0x7f100096;
        public static int list_dash = 0x7f100097;
        public static int list_hours = 0x7f100098;
        public static int list_note = 0x7f100099;
        public static int list_project = 0x7f10009a;
        public static int list_status = 0x7f10009b;
        public static int list_type = 0x7f10009c;
        public static int login = 0x7f10009d;
        public static int login_title = 0x7f10009e;
        public static int logout = 0x7f10009f;
        public static int lunch_break_minutes = 0x7f1000a0;
        public static int manager_panel = 0x7f1000b1;
        public static int menu_about_app = 0x7f1000c8;
        public static int menu_capture_invoice = 0x7f1000c9;
        public static int menu_journal_voice_draft = 0x7f1000ca;
        public static int menu_section_invoice = 0x7f1000cb;
        public static int menu_section_journal = 0x7f1000cc;
        public static int menu_section_worklogs = 0x7f1000cd;
        public static int month = 0x7f1000ce;
        public static int new_password = 0x7f10010d;
        public static int new_worklog = 0x7f10010e;
        public static int note = 0x7f10010f;
        public static int note_internal = 0x7f100110;
        public static int open_menu = 0x7f100111;
        public static int password = 0x7f100112;
        public static int planning_calendar = 0x7f100118;
        public static int planning_day_info_title = 0x7f100119;
        public static int planning_legend = 0x7f10011a;
        public static int planning_legend_holiday = 0x7f10011b;
        public static int planning_legend_prefix = 0x7f10011c;
        public static int planning_legend_weekend = 0x7f10011d;
        public static int planning_summary = 0x7f10011e;
        public static int print_description = 0x7f10011f;
        public static int project = 0x7f100120;
        public static int refresh = 0x7f100121;
        public static int save = 0x7f100122;
        public static int settings = 0x7f100127;
        public static int settings_saved = 0x7f100128;
        public static int start_time = 0x7f10012b;
        public static int status_approved = 0x7f10012c;
        public static int status_pending = 0x7f10012e;
        public static int status_rejected = 0x7f10012f;
        public static int success_journal_voice_draft_saved = 0x7f100130;
        public static int success_worklog_deleted = 0x7f100131;
        public static int success_worklog_saved = 0x7f100132;
        public static int success_worklog_updated = 0x7f100133;
        public static int time_or_hours_info = 0x7f100134;
        public static int type = 0x7f100135;
        public static int type_dovolena = 0x7f100136;
        public static int type_lekar = 0x7f100137;
        public static int type_nemoc = 0x7f100138;
        public static int type_ostatni = 0x7f100139;
        public static int type_prace = 0x7f10013a;
        public static int update = 0x7f10013b;
        public static int update_available_message = 0x7f10013c;
        public static int update_available_title = 0x7f10013d;
        public static int update_download_description = 0x7f10013e;
        public static int update_download_failed = 0x7f10013f;
        public static int update_download_started = 0x7f100140;
        public static int update_download_title = 0x7f100141;
        public static int update_enable_unknown_sources = 0x7f100142;
        public static int update_file_missing = 0x7f100143;
        public static int update_installer_not_found = 0x7f100144;
        public static int update_later = 0x7f100145;
        public static int update_now = 0x7f100146;
        public static int update_release_notes_title = 0x7f100147;
        public static int username = 0x7f100148;
        public static int weather_label = 0x7f100149;
        public static int worker_panel = 0x7f10014a;

        private string() {
        }
    }

    public static final class style {
        public static int ThemeOverlay_WorkerApp_AlertDialog = 0x7f1102e7;
        public static int ThemeOverlay_WorkerApp_PopupMenu = 0x7f1102e8;
        public static int Theme_WorkerApp = 0x7f110274;
        public static int Widget_WorkerApp_AlertDialogButton = 0x7f110469;
        public static int Widget_WorkerApp_PopupMenu = 0x7f11046a;
        public static int Widget_WorkerApp_TextInputLayout_Dialog = 0x7f11046b;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f130000;
        public static int network_security_config = 0x7f130001;

        private xml() {
        }
    }
}
