package guru.benson.pinch;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int library_name = 2131755258;

        private string() {
        }
    }
}
