/*
 * Holds build-time settings for a menu-driven trivia game as public static fields: content-type
 * codes, RGB colour components, audio and input switches, display geometry, and file and class
 * names. The final primitive and String fields are compile-time constants, which Java copies into
 * each class that reads them, so changing one means recompiling those readers as well. The four
 * non-final fields are the only mutable shared state here and may be reassigned while the program
 * runs.
 */
package constants;


public class Constants {

    /**
     * Content-type codes: TEXT_ONLY, IMAGE_ONLY and IMAGE_AND_TEXT take the distinct values 3, 2
     * and 4, so each can be told apart by a plain int comparison, as Interstitial_Type does
     * further down.
     */
    public static final int TEXT_ONLY = 3;
    public static final int IMAGE_ONLY = 2;
    public static final int IMAGE_AND_TEXT = 4;
    /**
     * PACKAGED and LOOSE form another pair of distinct codes, 0 and 1, which share their numbers
     * with codes in other groups here, so values from different groups must not be compared with
     * each other.
     */
    public static final int PACKAGED = 0;
    public static final int Normal = 8;
    public static final int LOOSE = 1;
    /**
     * Each colour is split into separate red, green and blue ints, and every value shown lies
     * within 0 to 255; for example the text colour is 244, 214, 103 and the menu background is 0,
     * 0, 24.
     */
    public static final int Menu_Splash1_Red = 0;
    public static final int Menu_Splash1_Green = 0;
    public static final int Menu_Splash1_Blue = 0;
    public static final int Menu_Splash2_Red = 9;
    public static final int Menu_Splash2_Green = 58;
    public static final int Menu_Splash2_Blue = 0;
    public static final int Menu_Bg_Red = 0;
    public static final int Menu_Bg_Green = 0;
    public static final int Menu_Bg_Blue = 24;
    public static final int Text_Red = 244;
    public static final int Text_Green = 214;
    public static final int Text_Blue = 103;
    public static final int Ticker_Bg_Red = 52;
    public static final int Ticker_Bg_Green = 161;
    public static final int Ticker_Bg_Blue = 30;
    public static final int Pad_Bg_Red = 158;
    public static final int Pad_Bg_Green = 9;
    public static final int Pad_Bg_Blue = 19;
    public static final int Border_Start_Red = 49;
    public static final int Border_Start_Green = 49;
    public static final int Border_Start_Blue = 33;
    public static final int Border_End_Red = 85;
    public static final int Border_End_Green = 20;
    public static final int Border_End_Blue = 20;
    public static final int AUDIO_VOLUME = 50;
    public static final int MEAT_Audio_Type = 1;
    /**
     * Unlike the fixed AUDIO_VOLUME and Volume_Control_Supported, this flag is not final, so audio
     * can be switched off at run time by any code that assigns it.
     */
    public static boolean Audio_Active = true;
    public static final boolean Volume_Control_Supported = false;
    public static final int DELAY_LINEAR = 1;
    public static final int DELAY_MULTITHREADED = 2;
    /**
     * Built from DELAY_MULTITHREADED, so it equals 2 and is still a compile-time constant; it
     * takes one of the two DELAY_ codes declared just above.
     */
    public static final int Delay_Type = DELAY_MULTITHREADED;
    public static final boolean Touchscreen_Supported = true;
    public static final boolean Keypad_Supported = true;
    public static final boolean QWERTY_Supported = false;
    public static final boolean Multi_Lingual = false;
    public static final int MEAT_Delete_Key = -8;
    public static final int MEAT_Quit_Key = 0;
    public static final int MEAT_Command_Left = -6;
    public static final int MEAT_Command_Right = -7;
    public static final boolean Splash_1 = false;
    public static final boolean Splash_2 = false;
    public static final boolean Scroll_Instructions = false;
    public static final boolean Highscore_Background = false;
    public static final int Splash1_Alignment = 16;
    public static final int Splash2_Alignment = 16;
    public static final int Background_Images = 0;
    /**
     * A fully qualified class name stored as a String, so a typo in it is not caught by the
     * compiler.
     */
    public static final String Movie_Class_Name = "com.jalrezo.multipacks.trivia.TriviaMovie";
    public static final int Button_Cols = 1;
    public static final int Button_Rows = 1;
    /**
     * Refers to IMAGE_AND_TEXT by name rather than repeating the value 4, so it follows any change
     * made to that code.
     */
    public static final int Interstitial_Type = Constants.IMAGE_AND_TEXT;
    public static final boolean Erase_Game_Warning = false;
    public static final boolean Landscape_Warning = true;
    public static final boolean Use_Highscore_Agent = true;
    public static final boolean Ad_Banner = false;
    public static final boolean Get_More_Games = false;
    public static final String GetMoreGamesURL = "http://orangeworld.co.uk/r/getmoregamesams/";
    public static final boolean Ad_Supported = true;
    public static final int Interstitial_Images = 0;
    public static final boolean Soft_Pause = false;
    public static final boolean Embed = false;
    public static final boolean Trivia_Minigame_Darts = false;
    public static final boolean Trivia_Minigame_Slots = false;
    public static final int Trivia_Darts_Top = 0;
    public static final boolean Trivia_Quit_To_Main_Menu = true;
    public static final boolean Trivia_Ring_Girls = true;
    public static final boolean Trivia_Unload_Backgrounds = true;
    /**
     * Trivia_Font_Name and Graphical_Font_File start as empty strings and, like Grid_Size starting
     * at -1, are not final, so other code may overwrite them after startup.
     */
    public static String Trivia_Font_Name = "";
    public static String Graphical_Font_File = "";
    public static final boolean Trivia_Background_Music = true;
    public static final boolean Trivia_Host_Overlay = false;
    public static int Grid_Size = -1;
    public static final int Trivia_Button_Spacing = -1;
    public static final int Trivia_Bubble_Red = 255;
    public static final int Trivia_Bubble_Green = 255;
    public static final int Trivia_Bubble_Blue = 255;
    public static final int Trivia_Bubble_Border_Width = 2;
    public static final int Trivia_BubbleBorder_Red = 0;
    public static final int Trivia_BubbleBorder_Green = 0;
    public static final int Trivia_BubbleBorder_Blue = 0;
    public static final int Movie_Width = -1;
    public static final int Movie_Height = -1;
    public static final int Game_Width = 0;
    public static final int Game_Height = 0;
    public static final int Hud_Size = 0;
    public static final boolean Show_Loading_Screen = false;
    /**
     * The loading position 88, 190 falls inside the 240 by 320 area given by MEAT_Display_Width
     * and MEAT_Display_Height.
     */
    public static final int Loading_X = 88;
    public static final int Loading_Y = 190;
    public static final int Loading_Text_Red = 25;
    public static final int Loading_Text_Green = 99;
    public static final int Loading_Text_Blue = 139;
    public static final int Loading_Text_Bg_Red = 255;
    public static final int Loading_Text_Bg_Green = 217;
    public static final int Loading_Text_Bg_Blue = 0;
    public static final int MEAT_Device_Type = 0x130001;
    public static final int MEAT_Icon_Width = 60;
    public static final int MEAT_Icon_Height = 60;
    public static final boolean MEAT_Double_Buffer = false;
    /**
     * Height 320 exceeds width 240, so the configured display is taller than it is wide.
     */
    public static final int MEAT_Display_Height = 320;
    public static final int MEAT_Display_Width = 240;
    public static final int MEAT_Manufacturer = 0x130000;
    public static final boolean MEAT_Debug = false;
    public static final int MEAT_Frame_Rate = 22;
    public static final int MEAT_Redraw_Ratio = 1;
    public static final boolean Use_Graphical_Fonts = true;
    public static final boolean Trivia_Bet_Digits_Wrapped = true;
    public static final String Property_File_Name = "menumovieproperties.txt";
    public static final boolean Cache_Properties = true;
    public static final String PX_Name = "n73";
    public static final String Language_Support = "";
    public static final String HUD_Font_File = "";
    public static final int Highscore_Margin_Left = 2;
    public static final int Highscore_Margin_Bottom = 0;
    public static final int Trivia_Host_Width = -1;
    public static final int Trivia_Host_Height = -1;
    public static final int Trivia_Host_Bottom_Offset = -1;
    public static final int Trivia_Button_Top_Offset = -1;
    public static final int Trivia_Bubble_Top = -1;
    public static final String Trivia_Questions = "/questions";
    public static final int Options_Menu_Type = 1;
}
