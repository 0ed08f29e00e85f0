package com.example.emojisaver;

/** @noinspection all*/
public final class R {
  private R() {}

  public static final class drawable {
    public static int emoji = 2131165319;
    
    public static int ic_launcher_background = 2131165324;
    
    public static int ic_launcher_foreground = 2131165325;
    
    private drawable() {}
  }
  
  public static final class id {
    public static int inputEmoji = 2131230942;
    
    public static int inputHeight = 2131230943;
    
    public static int inputWidth = 2131230944;
    
    public static int previewEmoji = 2131231060;
    
    public static int saveButton = 2131231073;
    
    private id() {}
  }
  
  public static final class layout {
    public static int activity_main = 2131427356;
    
    private layout() {}
  }
  
  public static final class mipmap {
    public static int ic_launcher = 2131558400;
    
    public static int ic_launcher_round = 2131558401;
    
    private mipmap() {}
  }
  
  public static final class string {
    public static int app_name = 2131689500;
    
    private string() {}
  }
  
  public static final class style {
    public static int AppTheme = 2131755017;
    
    public static int Base_AppTheme = 2131755023;
    
    private style() {}
  }
  
  public static final class xml {
    public static int backup_rules = 2131886080;
    
    public static int data_extraction_rules = 2131886081;
    
    private xml() {}
  }
}
