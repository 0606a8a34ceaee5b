package br.com.pelveno.d2m_lanchnt;

public final class R {
    private R() {}
    public static final class color {
        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f050270;
        public static final int purple_500 = 0x7f050271;
        public static final int purple_700 = 0x7f050272;
        public static final int teal_200 = 0x7f05027f;
        public static final int teal_700 = 0x7f050280;
        public static final int white = 0x7f050283;
        private color() {}
    }
    public static final class dimen {
        public static final int fab_margin = 0x7f060090;
        private dimen() {}
    }
    public static final class drawable {
        public static final int ic_icone = 0x7f07008a;
        public static final int ic_lanche = 0x7f07008c;
        public static final int ic_launcher_background = 0x7f07008d;
        public static final int ic_launcher_foreground = 0x7f07008e;
        public static final int tela1 = 0x7f0700de;
        public static final int tela2 = 0x7f0700df;
        private drawable() {}
    }
    public static final class id {
        public static final int FirstFragment = 0x7f080005;
        public static final int SecondFragment = 0x7f08000d;
        public static final int action_FirstFragment_to_SecondFragment = 0x7f080035;
        public static final int action_SecondFragment_to_FirstFragment = 0x7f080036;
        public static final int btnBatata = 0x7f080067;
        public static final int btnBatata2 = 0x7f080068;
        public static final int btnEncerra = 0x7f080069;
        public static final int btnIniciar = 0x7f08006a;
        public static final int btnLanche = 0x7f08006b;
        public static final int btnLanche2 = 0x7f08006c;
        public static final int btnNuggets = 0x7f08006d;
        public static final int btnNuggets2 = 0x7f08006e;
        public static final int btnRefri = 0x7f08006f;
        public static final int btnRefri2 = 0x7f080070;
        public static final int btnSorvete = 0x7f080071;
        public static final int btnSorvete2 = 0x7f080072;
        public static final int btnSuco = 0x7f080073;
        public static final int btnSuco2 = 0x7f080074;
        public static final int btnTorta = 0x7f080075;
        public static final int btnTorta2 = 0x7f080076;
        public static final int btnVolta = 0x7f080077;
        public static final int nav_graph = 0x7f080142;
        public static final int textView2 = 0x7f0801da;
        public static final int textView3 = 0x7f0801db;
        public static final int txtBatata = 0x7f0801f5;
        public static final int txtItens = 0x7f0801f6;
        public static final int txtLanche = 0x7f0801f7;
        public static final int txtNug = 0x7f0801f8;
        public static final int txtRefri = 0x7f0801f9;
        public static final int txtSorvete = 0x7f0801fa;
        public static final int txtSuco = 0x7f0801fb;
        public static final int txtTorta = 0x7f0801fc;
        public static final int txtValor = 0x7f0801fd;
        private id() {}
    }
    public static final class layout {
        public static final int activity_main = 0x7f0b001c;
        public static final int activity_main2 = 0x7f0b001d;
        private layout() {}
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
        private mipmap() {}
    }
    public static final class navigation {
        public static final int nav_graph = 0x7f0e0000;
        private navigation() {}
    }
    public static final class string {
        public static final int app_name = 0x7f10001c;
        public static final int first_fragment_label = 0x7f10002d;
        public static final int hello_first_fragment = 0x7f10002e;
        public static final int hello_second_fragment = 0x7f10002f;
        public static final int next = 0x7f100094;
        public static final int previous = 0x7f10009a;
        public static final int second_fragment_label = 0x7f10009f;
        public static final int title_activity_toque_iniciar = 0x7f1000a3;
        private string() {}
    }
    public static final class style {
        public static final int Theme_D2M_Lanchnt = 0x7f110212;
        public static final int Theme_D2M_Lanchnt_AppBarOverlay = 0x7f110213;
        public static final int Theme_D2M_Lanchnt_NoActionBar = 0x7f110214;
        public static final int Theme_D2M_Lanchnt_PopupOverlay = 0x7f110215;
        private style() {}
    }
    public static final class xml {
        public static final int backup_rules = 0x7f130000;
        public static final int data_extraction_rules = 0x7f130001;
        private xml() {}
    }
}
