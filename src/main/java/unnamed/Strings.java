package unnamed;

/**
 * The game's texts. Slots that nothing reads hold "".
 */
public final class Strings {
   /**
    * 0..4 the pause menu, 6 the help text, 7 the sound label, 8 the reset label, 9 the score table
    * title.
    */
   public static final String[] menuItems = {
      "继续游戏",
      "重新开始",
      "声音",
      "帮助",
      "返回主菜单",
      "",
      "【目标】\n在时间条用完之前，把桌上的菜全部收走。\n\n"
         + "【操作】\n上、下键：移动平底锅，选择一行。\n确定键：取出这一行最左边的一道菜，放进下方的空格子。\n右软键：打开暂停菜单。\n\n"
         + "【收菜】\n取走一道菜后，这一行其余的菜向左移一格，上方的菜落下来补位。\n\n"
         + "【消除】\n格子装满时，如果里面的菜全都相同，就会一起消除；如果不同，这些菜会被推回桌面最下面一行，左边几列都向上升一格。\n第1至3关有3个格子，第4至11关有4个，之后有5个。\n\n"
         + "【胜负】\n桌面清空即过关，关数越高，过关奖励越多。\n时间用完时桌上还有菜，或者某一列被推出桌面顶端，本关失败。",
      "声音",
      "重置积分",
      "积分排行"
   };

   /**
    * 1 the sound question, 3 back to the main menu, 4 restart the level, 5 reset the scores.
    */
   public static final String[] prompts = {
      "",
      "是否开启声音？",
      "",
      "返回主菜单？",
      "重新开始本关？",
      "重置所有积分？"
   };

   /**
    * 0 before level 0, 1 after a lost level, 2 after clearing level 2, 3 after clearing level 10.
    */
   public static final String[] storyTexts = {
      "小厨娘来到城里的一家饭馆做学徒。师傅说：想当真正的大厨，先要学会把桌上的菜一道道收拾干净。今天就从第一张桌子开始吧！",
      "哎呀，没能收完这一桌。别灰心，再来一次吧！",
      "师傅点点头：手脚越来越利落了。从下一张桌子起，格子变成四个，要凑齐四道相同的菜才能收走。",
      "饭馆的名气越来越大，客人也越来越多。最后几张桌子，要凑齐五道相同的菜！"
   };

   /**
    * Level 0's tutorial: 0 the goal, 1 moving and taking, 2 the slots, 3 clearing, 4 the timer.
    */
   public static final String[] tutorialTexts = {
      "目标：在时间用完之前，把桌上的菜全部收走。",
      "按上、下键移动平底锅选择一行，按确定键取出这一行最左边的菜。",
      "取出的菜放进了下方的格子里。格子装满时就会结算。",
      "格子里的菜全部相同就会消除；不同的话，它们会被推回桌面。",
      "要在上方的时间条用完之前清空桌面，加油！"
   };
}
