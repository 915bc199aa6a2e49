package pl.melraro.multilevellistview;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int multiple = 2131296524;
        public static final int single = 2131296619;

        private id() {
        }
    }

    public static final class attr {
        public static final int alwaysExtended = 2130968617;
        public static final int list = 2130968946;
        public static final int nestType = 2130968977;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689503;

        private string() {
        }
    }

    public static final class styleable {
        public static final int MultiLevelListView_alwaysExtended = 0;
        public static final int MultiLevelListView_list = 1;
        public static final int MultiLevelListView_nestType = 2;
        public static final int[] MultiLevelListView = new int[]{attr.alwaysExtended, attr.list, attr.nestType};

        private styleable() {
        }
    }
}
