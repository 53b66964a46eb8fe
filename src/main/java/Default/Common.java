/*
 * Holds the game's global state and shared constants, plus a few helpers that any class can call.
 * The fields track menu indices, unlocked content, the current screen state and HUD positions. The
 * constants cover screen state codes, animation indices, prop and NPC codes, bit-flag control and
 * collision masks, and per-player ability values. The helpers detect a cheat key sequence, test
 * rectangle overlap and draw random integers in a range. They also do whole-number trigonometry:
 * sin folds any angle onto a 91-entry quarter-wave table scaled by 10000, and cos, tan and arcsin
 * are all built on top of sin.
 */
package Default;

import java.util.Random;

public class Common {

    public static byte index_main_menu = 0;
    public static byte index_in_game_menu = 0;
    public static byte index_map = 0;

    public static byte index_opened_map = 1;//开启地图数量

    public static byte index_opened_player = 1;//开启角色数量

    public static byte selectPlayer = 2;

    //选择的敌方队伍号
    public static byte selectEnemy = 1;



    public static short loadCount = 0;
    public static byte loadState = 0;
    public static byte LOADTIME = 50;
    /**
     * Twelve levels, which matches the twelve entries of mapEnemyNums below.
     */
    public static byte allLevels = 12;

    //游戏角色数量
    public static byte player_num = 6;
    public static byte enemy_num = 3;

    public static boolean GetShoeTip = true;
    public static boolean GetBonusTip = true;
    public static boolean GetFlagTip = true;

    /**
     * Starts at 100, the value of STATE_LQ, and holds one of the STATE_ codes declared below.
     */
    public static byte game_state = 100;//游戏状态
    public static byte game_state_temp = 0;

    public static boolean isBlueMode = false;//是否处于蓝色模式
    public static boolean blueSwitch = true;
    public static byte BT_ChangeGun = -1;

  /**
   * Mutable animation-set indices 0 to 3, read as indices rather than as fixed constants.
   */
  public static byte index_ani_blue = 0;   //蓝色
  public static byte index_ani_red = 1;    //红色
  public static byte index_ani_chain = 2;  // 链条
  public static byte index_ani_button = 3; // 按钮

 /**
  * BT_ codes form one sequence from 0 to 23 with no repeats; BTG_CLEAR_PROP takes 17 in that same
  * sequence, so a new code must use 24 or above.
  */
 public static final byte BT_RUN = 0;
 public static final byte BT_JUMP = 1;
 public static final byte BT_JUMP_HIGH = 2;

 public static final byte BT_JUMP_LEFT = 3;
 public static final byte BT_JUMP_RIGHT = 4;
 public static final byte BT_JUMP_HIGH_LEFT = 5;
 public static final byte BT_JUMP_HIGH_RIGHT = 6;

 public static final byte BT_FIRE = 7;
 public static final byte BT_CHANGE_GUN = 8;
 public static final byte BT_HURT = 9;
 public static final byte BT_ADD_AMMO = 10;
 public static final byte BT_ADD_BLOOD = 11;
 public static final byte BT_SYN_POS = 12;
 public static final byte BT_CREATE_PROP = 13;
 public static final byte BT_CAPTRUE_FLAG = 14;
 public static final byte BT_SEND_FLAG = 15;
 public static final byte BT_DIE = 16;
 public static final byte BTG_CLEAR_PROP = 17;
 public static final byte BT_START_GAME = 18;
 public static final byte BT_KILL_NPC = 19;
 public static final byte BT_JUMP_DOWN = 20;
 public static final byte BT_ADD_SPEED = 21;
 public static final byte BT_LEAVE_GAME = 22;
 public static final byte BT_PAUSE_GAME = 23;

    public static String url;




    /**
     * State codes are not contiguous: menu and result screens use 0 to 12, the BT menu uses 40,
     * and the running game, loading, error, pause and tip screens use 95 to 102.
     */
    public static final byte STATE_TIP = 102;
    public static final byte STATE_LQ = 100;
    public static final byte STATE_PAUSE = 101;
    public static final byte STATE_SPLASH = 0;
    public static final byte STATE_OPEN_SOUND = 1;
    public static final byte STATE_SURE_EXIT = 2;
    public static final byte STATE_SURE_MainMenu = 3;
    public static final byte STATE_SURE_UPLOAD = 4;
    public static final byte STATE_HIGHT_SCORE = 5;
    public static final byte STATE_MAIN_MENU = 6;
    public static final byte STATE_HELP = 7;
    public static final byte STATE_ABOUT = 8;
    public static final byte STATE_IN_GAME_MENU = 9;
    public static final byte STATE_GAME_WIN = 10;
    public static final byte STATE_GAME_LOSE = 11;
    public static final byte STATE_GAME_PASSLEVEL = 12;
    public static final byte STATE_LOADING = 98;
    public static final byte STATE_ERROR = 99;
    public static final byte STATE_GAME = 97;//游戏状态
    public static final byte STATE_SMALLMAP = 96;//小地图状态
    public static final byte STATE_UNLOCK = 95;//角色地图解锁

    public static final byte STATE_BT_MENU = 40;


    /**
     * Animation indices for a player; 6 is skipped between Stand_up and Jump.
     */
    public static final byte i_player0_Stand = 0;
  public static final byte i_player0_Run = 1;
  public static final byte i_player0_Land = 2;//落地
  public static final byte i_player0_Fall = 3;//控制落地
  public static final byte i_player0_Fall_Down = 4;//强制落地
  public static final byte i_player0_Stand_up = 5;

  public static final byte i_player0_Jump = 7;

  public static final byte i_player0_Double_jump = 8;
  /**
   * Shooting frames step down by 30 degrees from 180 to 0; each air index is its stand index plus
   * 7, e.g. stand 90 is 12 and air 90 is 19.
   */
  public static final byte i_player0_Shoot_stand_180 = 9;
  public static final byte i_player0_Shoot_stand_150 = 10;
  public static final byte i_player0_Shoot_stand_120 = 11;
  public static final byte i_player0_Shoot_stand_90 = 12;
  public static final byte i_player0_Shoot_stand_60 = 13;
  public static final byte i_player0_Shoot_stand_30 = 14;
  public static final byte i_player0_Shoot_stand_0 = 15;
  public static final byte i_player0_Shoot_air_180 = 16;
  public static final byte i_player0_Shoot_air_150 = 17;
  public static final byte i_player0_Shoot_air_120 = 18;
  public static final byte i_player0_Shoot_air_90 = 19;
  public static final byte i_player0_Shoot_air_60 = 20;
  public static final byte i_player0_Shoot_air_30 = 21;
  public static final byte i_player0_Shoot_air_0 = 22;
  public static final byte i_player0_Capture_flag = 23;
  public static final byte i_player0_Attack_normal = 24;



  //gun数组
    public static final byte i_ani_gun_180 = 0;
    public static final byte i_ani_gun_150 = 1;
    public static final byte i_ani_gun_120 = 2;
    public static final byte i_ani_gun_90 = 3;
    public static final byte i_ani_gun_60 = 4;
    public static final byte i_ani_gun_30 = 5;
    public static final byte i_ani_gun_0 = 6;

    public static final byte i_ani_gun_Attack_normal = 7;


    public static final byte i_ani_gun_noFire = 8;

    /**
     * Shot indices reuse the numbers 0 to 6 with the same angle order as the gun frames.
     */
    public static final byte i_ani_shot_180 = 0;
    public static final byte i_ani_shot_150 = 1;
    public static final byte i_ani_shot_120 = 2;
    public static final byte i_ani_shot_90 = 3;
    public static final byte i_ani_shot_60 = 4;
    public static final byte i_ani_shot_30 = 5;
    public static final byte i_ani_shot_0 = 6;


    /**
     * 道具索引值
     */

    public static final byte i_ani_prop_Gun = 0;
    public static final byte i_ani_prop_Gun_dis = 1;

    public static final byte i_ani_prop_Ammo = 2;
    public static final byte i_ani_prop_Ammo_dis = 3;

    public static final byte i_ani_prop_HP_small = 4;
    public static final byte i_ani_prop_HP_small_dis = 5;

    public static final byte i_ani_prop_HP_big = 6;
    public static final byte i_ani_prop_HP_big_dis = 7;

    public static final byte i_ani_prop_appear = 8;
    public static final byte i_ani_prop_got = 9;


    public static final byte i_ani_prop_Flag_red = 10;
    public static final byte i_ani_prop_Flag_blue = 11;

    public static final byte i_ani_prop_Home_red = 12;
    public static final byte i_ani_prop_Home_blue = 13;

    public static final byte i_ani_prop_Home_hold_red = 14;
    public static final byte i_ani_prop_Home_hold_blue = 15;

    public static final byte i_ani_prop_Gun2 = 16;
    public static final byte i_ani_prop_Gun2_dis = 17;

    public static final byte i_ani_prop_Gun3 = 18;
    public static final byte i_ani_prop_Gun3_dis = 19;

    public static final byte i_ani_prop_Gun4 = 20;
    public static final byte i_ani_prop_Gun4_dis = 21;

    public static final byte i_ani_prop_shoe = 22;
    public static final byte i_ani_prop_shoe_dis = 23;
    /**
     * 枚举道具名字
     */
    public static final byte nameProp_Flag_red = 0;
    public static final byte nameProp_Flag_blue = 1;
    public static final byte nameProp_Home_red = 2;
    public static final byte nameProp_Home_blue = 3;
    public static final byte nameProp_Ammo = 4;

    public static final byte nameProp_HP_small = 5;
    public static final byte nameProp_HP_big = 6;
    public static final byte nameProp_gun0 = 7;
    public static final byte nameProp_shoe = 8;


    /**
     * 道具状态值
     */
    public static final byte state_prop_no = 0;
    public static final byte state_prop_appear = 1;
    public static final byte state_prop_be = 2;




    /**
     * NPC state codes; ani_npc_dead below shares the value 0 with ani_npc1_walk, so the two can
     * only be told apart by where they are used.
     */
    public static final byte state_npc_walk = 0;
    public static final byte state_npc_hurt = 1;
    public static final byte state_npc_dead = 2;

    public static final byte ani_npc1_walk = 0;//步行动画序列
    public static final byte ani_npc1_hurt = 1;//被攻击动画序列
    public static final byte ani_npc2_walk = 2;
    public static final byte ani_npc2_hurt = 3;
    public static final byte ani_npc_dead = 0;//死亡



    /**
     * Object type codes are not contiguous (0, 1, 2, 3, 5, 14), so they can't be used to index a
     * compact array.
     */
    public static final byte type_hero = 0;
    public static final byte type_npc = 1;
    public static final byte type_enemy = 2;
    public static final byte type_item = 5;
    public static final byte type_move_platform = 14;
    public static final byte type_bonus = 3;


    public static final byte ani_bonus_none = 0;
    public static final byte ani_bonus_one = 1;
    public static final byte ani_bonus_two = 2;
    public static final byte ani_bonus_three = 3;
    public static final byte ani_bonus_four = 4;
    public static final byte ani_bonus_five = 5;
    public static final byte ani_bonus_be = 6;
    public static final byte ani_bonus_bomb = 7;
    public static final byte ani_bonus_appear = 8;

/**
 * 控制状态
 */

public static final int Control_noThing = 0;
public static final int Control_fire = 1;
public static final int Control_goLeft = 2;
public static final int Control_goRight = 4;
public static final int Control_jump = 8;
public static final int Control_jump_down = 16;//直接下坠
public static final int Control_jump_high = 32;//直接跳到顶
public static final int Control_fall_down = 64;//直接跳下去

/**
 * 子弹属性
 */
    public static final byte NORMAL_GUN = 0;
    public static final byte CANISTER_GUN = 3;
    public static final byte FIRE_GUN = 1;
    public static final byte ICE_GUN = 2;






    /**
     * The block masks from 1 to 128 are single bits and can be combined; block_empty is -1, which
     * has every bit set in two's complement, so any & test of a flag against it is non-zero.
     */
    public static final short block_empty = -1;
    public static final short block_free = 0;
    public static final short block_30_left2 = 1;
    public static final short block_30_right1 = 2;
    public static final short block_30_left1 = 4;
    public static final short block_30_right2 = 8;
    public static final short block_up_down = 16;
    public static final short block_left_right = 32;
    public static final short block_down = 64;
    public static final short block_full= 128;

    /**
     * Hurt kinds, with -1 meaning no hurt and 0 to 3 the hurt variants.
     */
    public static final byte no_hurt = -1;
    public static final byte normal_hurt = 0;//普通攻击
    public static final byte big_hurt = 1;
    public static final byte fire_hurt = 2;
    public static final byte ice_hurt = 3;

    public static final byte i_ani_effect_icehurt1 = 0;
    public static final byte i_ani_effect_icehurt2 = 1;
    public static final byte i_ani_effect_firehurt = 2;
    public static final byte i_ani_effect_normalhurt = 3;
    public static final byte i_ani_effect_renasnce = 4;
    public static final byte i_ani_effect_die = 5;

    public static final byte i_ani_effect_icewave = 6;
    public static final byte i_ani_effect_icebreak = 7;

    public static final byte i_ani_effect_runfast = 8;



    public static final byte Monster_STYLE_ATTACK = 1;
    public static final byte Monster_STYLE_CAPTUREFLAG = 2;

    /**
     * Mutable identifiers, unlike the final codes around them.
     */
    public static byte ID_CAPTRUEMONSTER = 0;
    public static byte ID_hero = 0;
    public static byte ID_BT = 1;

    /**
     * The side roles are SERVER 0 and CLIENT 1.
     */
    public static final byte CLIENT = 1; //客户端
    public static final byte SERVER = 0; //服务器端




    public static final byte max_hurtTime = 1;
    public static final byte max_iceTime = 60;
    public static final byte max_fireTime = 25;
    public static final byte max_die_delay_time = 50;
    public static byte max_lifes = 3;
    /**
     * 120 stays below 127, the largest value a byte can hold.
     */
    public static final byte max_ammo = 120;
    public static final byte maxTime_getNewFlag = 20;
    public static byte win_nums_flag = 3;

    /**
     * 跳跃值
     */
    public static final byte jump_power_step = -3;//步长
    /**
     * The limits fit together: jump_power_init -16 plus max_nums_jumpHigh_step 4 times
     * jump_power_step -3 gives -28, which is jump_power_max.
     */
    public static final byte max_nums_jumpHigh_step = 4;
    public static final byte max_nums_jump = 2;

    public static final byte jump_power_init = -16;
    public static final byte jump_power_init2 = -20;

    public static final byte jump_power_max = -28;
    public static final byte jump_power_fire = 8;

    /**
     * 平台移动情况
     */
    public static final byte platform_not = -1;
    public static final byte platform_down = 0;
    public static final byte platform_up = 1;
    public static final byte platform_left = 2;
    public static final byte platform_right = 3;

    /**
     * 每关敌方的总数
     */
    public static final byte[] mapEnemyNums = {
            1, 1, 1,
            2, 2, 2,
            3, 3, 3,
            3, 3, 3,
    };


    /**
     * Prop timing values; clearing uses 200, four times the 50 used for spawning.
     */
    public static final short prop_time_born = 50;
    public static final short prop_time_clear = 200;

        public static byte placeTag_info = 0;//占位标签

        /**
         * 角色能力值
         * 1武器的攻击力，2子弹射击范围，3 角色移动速度，4跳跃高度，5近身攻击力，6血量
         */
        public static byte[][] player_ability = {
                {10, 2, 2, 8, -17, 40},
                {13, 2, 2, 8, -18, 32},
                {8, 3, 2, 7, -16, 30},
                {12, 4, 2, 8, -15, 45},
                {11, 1, 1, 7, -16, 35},
                {11, 1, 1, 7, -16, 35},
        };

        public static byte errorStep;
        public static String errorInfo;
        public static String errorState;




    /**
     * Cell size for the small map drawing.
     */
    public static final short smallmapcell = 4;

    /**
     * 调试变量
     */
    public static boolean isDrawDebug = false;
    public static boolean isDebug_Draw_tileMap = false;
    public static boolean DEBUG_VECTOR = true;


    /**
     * 控制新游戏
     */
    public static boolean isNew = true;





    /**
     * 作弊器
     */
    public static boolean isCheat = false;
    /**
     * The key codes key_cheat expects, matched in this order; the sequence length decides when the
     * cheat turns on.
     */
    public static int[] Cheat_key = {
            32, 128, 128, 8192, 8192,
    };
    public static byte index_Cheat_key = 0;
    public static byte keyCode = -1;
    public static byte cheatCount = 0;

    /**
     * One shared Random object serves every getRandomNum call.
     */
    public static Random rand = new Random();


    /**
     * HUD offsets: the head icon and the health bar both start at (34, 4), with a 48-pixel bar.
     */
    public static byte x_info_headIcon = 32 + 2;
    public static byte y_info_headIcon = 0 + 4;

    public static byte x_info_blood = 32 + 2;
    public static byte y_info_blood = 0 + 4;
    public static byte w_info_blood = 48;

    public static byte x_info_shot = 33;
    public static byte y_info_shot = 14;

    public static byte y_info_flag = 1;
    public static byte x_info_flag_nums = 16;
    public static byte y_info_flag_nums = 5;


    /**
     * Advances through Cheat_key by one step on each call where the current expected key reads as
     * pressed, and sets isCheat once the whole sequence is matched; after that it always returns
     * true. The call that finishes the sequence still returns false, so true first comes on the
     * next call.
     */
    public static boolean key_cheat() {
        if (isCheat) {
            return true;
        } else if (LQKey.isKeyPressed(Cheat_key[index_Cheat_key])) {
            index_Cheat_key++;
            if (index_Cheat_key == Cheat_key.length) {
                index_Cheat_key = 0;
                isCheat = true;
                cheatCount = 0;
                System.out.println("isCheat:" + isCheat);
            }

        } else {
            // Once more than 30 non-matching calls have built up, the progress goes back to the
            // first key; the counter is then bumped to 1 by the line after this block.
            if (cheatCount > 30) {
                index_Cheat_key = 0;
                cheatCount = 0;
            }
            cheatCount++;

        }
        return false;
    }

    /**
     * Axis-aligned overlap test where touching edges count as a hit, e.g. rect01 x 0 width 10 and
     * rect02 x 10 meet the condition 10 <= 0 + 10. Note the parameter order is y, x, h, w.
     */
    public static boolean isHit(int rect01_y, int rect01_x, int rect01_h, int rect01_w, int rect02_y, int rect02_x, int rect02_h, int rect02_w) {
        if ((rect02_x + rect02_w >= rect01_x) && (rect02_x <= rect01_x + rect01_w) && (rect02_y + rect02_h >= rect01_y) && (rect02_y <= rect01_y + rect01_h)) {
            return true;
        }
        return false;
    }

    /**
     * Passes x, y, w, h into the y, x, h, w slots, swapping the axes for both rectangles alike;
     * the test treats both axes the same way, so the result matches a plain overlap check.
     */
    public static boolean isHit(Rect rect01, Rect target) {
        if (isHit(rect01.get_x(), rect01.get_y(), rect01.get_w(), rect01.get_h(), target.get_x(), target.get_y(), target.get_w(), target.get_h())) {
            return true;
        }
        return false;
    }


    /**
     * Prints only while isDrawDebug is on.
     */
    public static void Debug(String message) {
        if (isDrawDebug) {
            System.out.println(message);
        }
    }


    /**
     * Returns a value from min to max inclusive, swapping the bounds if they are reversed, e.g.
     * (0, 352) gives 0 to 352. Any exception inside prints a trace and returns -1.
     */
    public static int getRandomNum(int min, int max) {
        try {
            if (max == min) {
                return min;

            }
            int num = 0;
            if (max < min) {
                int index_temp = min;
                min = max;
                max = index_temp;
            }
            // The remainder of a signed int can be negative, so abs folds it into 0..max-min; e.g.
            // max 352, min 0 gives a modulus of 353.
            int randNum = rand.nextInt() % (max - min + 1);
            randNum = Math.abs(randNum);
            num = min + randNum;
            return num;

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;


        }
    }



    //0到90度的正弦值表，数值为正弦值的10000倍
    public static final int[] SinTable = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924,
            3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6561,
            6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746,
            8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986,
            9994, 9998, 10000};

    /**
     * The fixed-point scale: 10000 stands for 1.0 in sin, cos and tan.
     */
    public static final int bigData = 10000;

    /**
     * 目前支持正负360度内的正弦值求解
     *
     * @param angel 角度数（360度制）
     * @return 正弦值的10000倍
     */
    public static int sin(int angel) {
        // A negative angle is made positive and the sign is restored at the end, since sin(-a) =
        // -sin(a). Angles above 360 are reduced modulo 360, and 360 itself falls to the last
        // branch as SinTable[0] = 0. Examples: sin(150) reads SinTable[30] = 5000, sin(200) gives
        // -SinTable[20] = -3420, sin(-30) gives -5000.
        int sinvalue, sign = 1;

        if (angel < 0) {
            angel = -angel;
            sign = -1;
        }
        if (angel > 360) {
            angel = angel % 360;

        }
        if (angel <= 90) {
            sinvalue = SinTable[angel];
        } else if (angel > 90 && angel <= 180) {
            sinvalue = SinTable[90 - (angel - 90)];

        } else if (angel > 180 && angel <= 270) {
            sinvalue = -SinTable[angel - 180];
        } else {
            sinvalue = -SinTable[360 - angel];
        }
        return (sinvalue * sign);  // sign 为符号位
    }


    /**
     * 正负360度内的余弦求解
     *
     * @param angel 角度数（360度制）
     * @return 余弦值的10000倍
     */
    public static int cos(int angel) {
        // Cosine is even, so the sign of the angle is dropped. Each quadrant maps to sin: cos(60)
        // = sin(30) = 5000, cos(120) = -sin(30) = -5000, cos(200) = sin(250) = -9397, cos(300) =
        // -sin(330) = 5000.
        if (Math.abs(angel) >= 360) {
            angel = Math.abs(angel) % 360;
        }// 超出范围取模
        angel = Math.abs(angel);
        if (angel <= 90) {
            return sin(90 - angel);
        } else if (angel > 90 && angel <= 180) {
            return -sin(angel - 90);
        } else if (angel > 180 && angel <= 270) {
            return sin(270 - (angel - 180));
        } else {
            return -sin(360 - (angel - 270));
        }
    }

    /**
     * 正负360度内的正切求解
     *
     * @param angel 角度数（360度制）
     * @return 正切值的10000倍
     */
    public static int tan(int angel) {
        // The product stays within int because both factors are at most 10000, e.g. tan(45) =
        // 10000 * 7071 / 7071 = 10000. cos is 0 at 90 and 270, so integer division throws
        // ArithmeticException there.
        return bigData * sin(angel) / cos(angel);
    }

    /**
     * Linear search for the first degree from 0 whose scaled sine reaches value. For 0 to 10000 it
     * lands in 0 to 90, e.g. 5000 gives 30. Any negative value returns 0 at once, and a value
     * above 10000 finds no match and also returns 0.
     */
    public static int arcsin(int value) {
        for (int index = 0; index < 360; index++) {
            if (sin(index) >= value) {
                return index;
            }
        }
        return 0;
    }


}
