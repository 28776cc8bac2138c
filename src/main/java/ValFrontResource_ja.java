import java.util.ListResourceBundle;

public class ValFrontResource_ja extends ListResourceBundle {
    /**
     * Chosen by getBundle for a Japanese locale; a key missing here falls back to the base bundle.
     */
    static final Object[][] contents={
        {"FATAL", "【致命的エラー】"}, // for fatal error
        {"ERROR", "【エラー】"}, // for error
	{"WARNING", "【警告】"}, // for warning
	{"LINE_AND_COLUMN", "{0}行:{1}文字目:"}, //error message prefix
        {"USAGE", "XMLファイルを開くとそのファイルに対して妥当性検証を行います。エラーが発生するとエラーのあるファイル毎のタブの中に表示されます。"},
        {"T_USAGE", "使用方法"},
        // menu label (accelerator key is fixed, so no need to I18N)
        {"M_FILE", "ファイル"},
        {"M_OPEN", "開く"}
    };
    
    public Object[][] getContents(){
        return contents;
    }
}
