package com.game.xx2.resources;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0b002e;
        public static final int lang = 0x7f0b0092;
        public static final int ugame_client_secret = 0x7f0b010a;
        public static final int ugame_id = 0x7f0b010b;
    }

    public static final class xml {
        private xml() {
        }

        public static final int gdt_file_path = 0x7f0e0001;
        public static final int network_config = 0x7f0e0004;
        public static final int network_security_config = 0x7f0e0005;
        public static final int pangle_file_paths = 0x7f0e0006;
    }

}
