package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the localized texts loaded from a sectioned text file, with their pixel widths measured
 * from the bitmap sheet's cell size. Drawing goes through a system font in drawLabel.
 */
public class BitmapFont
{
	public int screenWidth, screenHeight, charWidth, advanceWidth, lineHeight;
	int charHeight;
	int spacing = 0, offsetY = 0, spaceWidth = 0;
	public int count = 0;
	int widths[];
	Image fontImage = null;
	DatingCanvas screen;
	static final String GFX_PATH = "/gfx/";

	static public String language = null;
	/**
	 * Capacity of texts and widths. A language section with more lines than this overruns the
	 * arrays in loadText.
	 */
	static int textCount = 278;
	public String texts[];
	public String currentText;

	/**
	 * drawItem indexes this array by position. Inserting or removing an entry, blank and "@"
	 * entries included, shifts every later index.
	 */
	public String messages[] = {"\u662f", // YES
        "\u5426", // NO
        "\u786e  \u5b9a", // OK
        "\u5e2e  \u52a9", // HELP
        "\u83dc  \u5355", // MENU
        "\u8fd4  \u56de", // BACK
        "\u65b0\u7684\u6e38\u620f", // NEW GAME
        "\u7ee7  \u7eed", // CONTINUE
        "\u9009  \u9879", // OPTIONS
        "\u5e2e  \u52a9", // HELP
        "\u5173  \u4e8e", // ABOUT
        "\u9000  \u51fa", // QUIT
        "",
        "",
        "\u6e38\u620f\u7248\u672c", // GAME Version
        "V 1.0", // 1.0

		"",
		"",
        "\u8fdb\u884c\u953b\u70bc\u5e76\u4e14\u8ba9\u81ea\u5df1",
        "\u6210\u957f\u8d77\u6765\u4f7f\u4f60\u5728\u60c5\u4eba",
        "\u8282\u80fd\u7ea6\u51fa\u4f60\u4e4b\u524d\u6311\u9009",
        "\u7684\u4efb\u4f55\u4e00\u4e2a\u4eba",
        "\u901a\u8fc7\u5de5\u4f5c\u8d5a\u94b1\u4f46\u4e0d\u8981",
        "\u5fd8\u8bb0\u6700\u540e\u4e00\u5929\u4e00\u5b9a",
        "\u8981\u5403\u5f97\u9971\u9971\u7684\u3002",
        "\u5c1d\u8bd5\u7740\u627e\u51fa\u6bcf\u4e2a\u4eba\u7684",
        "\u559c\u597d\uff0c\u4ee5\u4fbf\u4e8e\u4f7f\u4ed6\u4eec",
        "\u66f4\u5bb9\u6613\u88ab\u4f60\u7ea6\u51fa\u6765\u3002",

        "@",

        "\u4f53\u683c", // BODY
        "\u667a\u529b", // MIND
        "\u7269\u529b\u8bba", // PHYSICS
        "\u529b\u91cf", // FORCE
        "\u7f8e\u8c8c", // LOOK
        "\u6587\u5316", // CULTURE
        "\u5e7d\u9ed8\u611f", // HUMOR
        "\u8bad\u7ec3", // TRAIN
        "\u9b45\u529b", // CHARM
        "\u5bb6\u91cc", // HOME
        "\u5065\u8eab\u623f", // GYM
        "\u56fe\u4e66\u9986", // LIBRARY
        "\u62ab\u8428\u997c\u5e97", // PIZZA RESTAURANT
        "\u5b66\u6821", // SCHOOL
        "\u5546\u5e97", // SHOPPING
        "\u7535\u5f71\u9662", // CINEMA
        "\u6e38\u4e50\u56ed", // AMUSEMENT PARK
        "\u591c\u665a\u7761\u89c9",
        "\u5403", // EAT
        "\u5065\u7f8e\u5065\u8eab",
        "\u5065\u8eab", // TRAIN
        "\u770b\u4e66",
        "\u770b\u6742\u5fd7", // MAGAZINES
        "\u95f2\u8c08", // CHAT
        "\u53bb\u4e0a\u5b66", // GO TO SCHOOL
        "\u5de5\u4f5c", // WORK
        "\u4e70\u793c\u7269", // BUY SOMETHING
        "\u559c\u5267\u7684\u7535\u5f71",
        "\u52a8\u4f5c\u7535\u5f71", // ACTION MOVIE
        "\u60b2\u5267\u7684\u7535\u5f71",
        "\u5f88\u5f00\u5fc3",
        "\u5728\u665a\u4e0a\u518d\u4f11\u606f", //GET SOME REST AROUND THE NIGHT TIME
        "\u6216\u8fd4\u56de\u83dc\u5355", //OR RETURN THE DEFAULT MENU
        "\u901a\u8fc7\u9605\u8bfb\u4e66\u7c4d",
        "\u548c\u6742\u5fd7\u6765\u4fdd\u6301",
        "\u4ed6\u4eec\u8eab\u4f53\u548c",
        "\u7cbe\u795e\u7684\u5065\u5eb7\u3002",
        "\u75db\u5feb\u5730\u5403\u4e00\u987f\u8fd8\u662f",
        "\u50cf\u4e00\u4e2a\u9012\u9001\u7537\u5b69\u4e00\u6837\u5de5\u4f5c\u3002",
        "\u53bb\u5b66\u4e60\u548c\u9047\u89c1",
        "\u5176\u4ed6\u7684\u5e74\u8f7b\u4eba\u3002",
        "\u5de5\u4f5c\u4e00\u6bb5\u65f6\u95f4\u6216\u662f",
        "\u53bb\u5546\u573a\u8d2d\u7269\u3002",
        "\u770b\u4e00\u90e8\u559c\u5267\uff0c\u52a8\u4f5c",
        "\u6216\u662f\u60b2\u5267\u7535\u5f71\u3002",
        "\u4e3a\u4e86\u8981\u6709\u4e50\u8da3, \u5403\u70b9\u4e1c\u897f",
        "\u8fd8\u662f\u7ee7\u7eed\u5de5\u4f5c\uff1f",

        "\u5f00\u95e8\u65f6\u95f4:", //OPENING TIMES
        "\u8fd4\u56de\u5730\u56fe", //back to map
        "9h",
        "10h 30",
        "12h",
        "13h",
        "15h",
        "16h 30",
        "18h",
        "19h 30",
        "20h 30",
        "22h",
        "23h",
        "\u5df2\u7ecf\u5173\u95e8\u4e86!", //Place is closed

        "\u6211\u5f88\u7d2f", //I'm exhausted
        "\u6211\u6ca1\u6709\u8db3\u591f\u7684\u94b1", //I don't have enough money
        "\u4e00\u76f4\u4f11\u606f\u5230\u660e\u5929", //take a rest until tomorrow?
        "\u75db\u5feb\u5403\u4e00\u987f",
        "\u6bcf\u4e00\u6837\u90fd\u662f\u4f60\u9700\u8981\u7684",
        "\u5305\u62ec\u9a91\u811a\u8e0f\u8f66,\u4e09\u6e29\u6696",
        "\u548c\u6709\u6c27\u6027\u7684",
        "\u4fdd\u6301\u6e05\u6d01\u3002",
        "\u4e00\u672c\u65b0\u51fa\u7248", // a new book
        "\u7684\u4e66\u3002",

        "\u5728\u8fd9\u4e9b\u6742\u5fd7\u4e2d\u53ef\u4ee5", //Magazines always have
        "\u627e\u5230\u5f88\u591a\u4e0d\u540c\u7684\u8bdd\u9898\u3002", //a lot of new issues
        "\u5b66\u751f\u4eec\u5728\u8fd9\u91cc\u89c1\u9762", //Rendez-vous with classmates here
        "\u804a\u5929", //for chat
        "\u542c\u7c73\u514b\u65af\u6559\u6388\u7684",
        "\u6f14\u8bb2",
        "\u505a\u4e00\u540d\u552e\u8d27\u5458", //working as salesman
        "\u4e70\u793c\u7269", // buy presents
        "\u4e00\u4e2a\u50cf\u5973\u4eba\u4e00\u6837",
        "\u8d77\u5e8a\u7684\u7537\u4eba\u7684\u5192\u9669\u3002",
        "\u4e00\u540d\u9000\u5f79\u519b\u4eba\u5728\u5728\u4e00\u8258",
        "\u6218\u6597\u4e2d\u7684\u519b\u8230\u4e0a\u5f53\u53a8\u5e08\u3002",
        "\u4e00\u4f4d\u5987\u4eba\u548c\u5979\u7684\u4ec6\u4eba",
        "\u4e4b\u95f4\u4e0d\u8be5\u53d1\u751f\u7684\u604b\u60c5\u3002",
        "\u50cf\u50bb\u5b50\u4e00\u6837\u5de5\u4f5c",
        "\u5403\u7cd6",


        "\u4e58\u5750\u65f6\u5f88\u5f00\u5fc3", //FUNNY RIDE
        "\u63a5\u8fd1", //to approach
        "\u95f2\u8c08", //have a chat
        "\u9001\u4e00\u4e2a\u793c\u7269",
        "\u544a\u767d\u3002\u3002\u3002",
        "\u5728\u60c5\u4eba\u8282\u544a\u767d",
        "\u6211\u5bf9\u4f60\u4e0d\u611f\u5174\u8da3\u3002",
        "@",
        "\u4f60\u4e0d\u662f\u6211\u559c\u6b22\u7684\u7c7b\u578b\u3002",
        "@",
        "\u8d70\u5f00,\u4f60\u771f\u8ba8\u538c\u3002",
        "@",
        "\u5982\u679c\u6211\u5728\u90a3\uff0c\u8fc7\u53bb", //If i was around would come to see
        "\u770b\u4e00\u4e0b\u3002",
        "\u8d70, \u8ff7\u8def\u4e86\u3002", //move away you need a map
        "@",
        "\u6211\u4e0d\u60f3\u518d\u8bf4\u4e0b\u53bb\u3002", //I don't want to talk about this anymore
        "@",
        "\u6211\u4e0d\u8ba4\u8bc6\u4f60\u3002",
        "@",
        "\u6211\u6ca1\u6709\u591a\u4f59\u7684\u65f6\u95f4", //I have not time to lose with you
        "\u518d\u548c\u4f60\u8bf4\u4e0b\u53bb\u4e86\u3002",
        "\u4e0b\u6b21\u518d\u89c1?", //See you next time?
        "@",
        "\u6211\u8981\u8fdf\u5230\u4e86, \u518d\u89c1\u3002", //I need to be somewhere, see you
        "@",
        "\u4e0b\u6b21\u518d\u89c1?", //See you next time?
        "@",
        "\u6211\u5fc5\u987b\u56de\u5b66\u6821\u4e00\u8d9f,", //i need to go to the university
        "\u56de\u6765\u5f97\u665a\u4e86\u4e00\u70b9\u3002",
        "\u55e8, \u4f60\u597d\u5417?",
        "@",
        "\u55ef, \u7684\u786e\u662f\u4e00\u6bb5",
        "\u633a\u957f\u7684\u65f6\u95f4!",
        "\u4f60\u6700\u8fd1\u770b\u8d77\u6765\u5f88\u597d\u554a!", // you look great now!
        "@",
        "\u55e8, \u600e\u4e48\u56de\u4e8b\uff1f", // hey what's up?
        "@",
        "\u65e9\u4e0a\u597d!",
        "@",
        "\u55e8, \u771f\u9ad8\u5174\u89c1\u5230\u4f60\uff01",
        "@",
        "\u8fd9\u51e0\u5929\u91cc\uff0c\u6211\u4eec", //last days
        "\u5e94\u8be5\u4e00\u8d77\u51fa\u53bb\u4e00\u56de\u3002",
        "\u662f\u5426\u4f60\u613f\u610f\u6211\u4eec\u4e00\u8d77", // are you wiling to do
        "\u505a\u5bb6\u5ead\u4f5c\u4e1a\u3002",  // you home work with me?
        "\u6211\u4eec\u53ef\u4ee5\u4e00\u8d77", //we can do something
        "\u53bb\u4e0a\u5b66\u5417\uff1f",
        "\u6700\u8fd1\u4f60\u5728", //recently what you
        "\u505a\u4ec0\u4e48?",//do?
        "\u4e00\u76f4\u5728\u5de5\u4f5c\u554a!", //working remember?
        "@",
        "\u6211\u542c\u8bf4\u65b0\u51fa\u7684\u52a8\u4f5c",
        "\u7535\u5f71\u5f88\u4e0d\u9519\u3002", // movie is very nice.
        "\u6211\u59b9\u59b9\u6628\u5929\u521a", // last day my sister
        "\u751f\u75c5\u4e86",// got ill
        "\u7c73\u514b\u65af\u6559\u6388\u662f\u6700\u68d2\u7684",
        "\u4e0d\u662f\u5417?", //isn't he
        "\u6211\u9700\u8981\u53bb\u4e70", // i need to go find
        "\u4e00\u4e9b\u8863\u670d\u3002", //something to wear
        "\u6211\u60f3\u77e5\u9053\u5230\u5e95\u662f\u4ec0\u4e48\u65f6\u5019\uff1f",
        "@",
        "\u6211\u559c\u6b22\u4f60\u7684\u65b0\u5939\u514b!", //i liked your new jacket
        "@",
        "\u6211\u4e0d\u80fd\u7b49\u5230", // i can't wait for
        "\u90a3\u5929\u7684\u7ed3\u675f!", //end of this day
        "\u6211\u5d07\u62dc\u808c\u8089\u53d1\u8fbe\u7684\u4eba\u3002",
        "@",
        "\u5c31\u6211\u800c\u8a00, ", // as for me
        "\u8ba1\u7b97\u662f\u5f88\u8d39\u8111\u529b\u7684\u3002", //calcule disturb me
        "\u5b8c\u7f8e\u7684\u4eba\u4e00\u5b9a\u662f", //perfect men something
        "\u4f1a\u4ee4\u6211\u5174\u594b\u7684\u3002", // exite me
        "\u6211\u559c\u6b22\u5a03\u5a03...", //'i like my baby'
        "\u4f60\u5462?", // 'do you too?'
        "\u6211\u542c\u8bf4\u90a3\u6b3e\u6700\u65b0\u7684DVD", // i heard that the last music DVD
        "\u5728\u5546\u573a\u53ef\u4ee5\u4e70\u5230\u3002", // can be buyed at the mall
        "\u6211\u9700\u8981\u4e00\u4ef6\u73b0\u5728\u6d41\u884c\u7684", //i need new clothes
        "\u6700\u65b0\u6b3e\u7684T\u6064\uff01",    //last style?
        "\u6211\u5f88\u559c\u6b22\u5728\u5546\u573a\u91cc", //i likes in the mall you
        "\u770b\u5230\u7684\u90a3\u4e2a\u5c0f\u73a9\u610f\u3002",  //see some desires models
        "\u8c22\u8c22\u4f60, \u90a3\u7b80\u76f4\u662f", // thanks is very ...
        "\u592a\u68d2\u4e86!", //best things ever	 done for me
        "\u554a, \u5f88\u4e0d\u9519\u3002\u54e6,\u6211\u5fc5\u987b", //oh, i need
        "\u5f97\u8d70\u4e86\u3002 \u56de\u5934\u89c1!",
        "\u6211\u4eec\u8981\u53bb\u54ea\u91cc ?",
        "\u5f88\u559c\u6b22!", //like much
        "\u5f88\u597d, \u4f60\u505a\u5f97\u592a\u597d\u4e86\u3002", //very nice!
        "\u53bb\u7ea6\u4f1a",  //go to date


        "\u4e00\u6708", // MONTH I
        "\u4e8c\u6708", // MONTH II
        "\u7cbe\u529b", // VIGOR
        "\u91d1\u94b1", // CASH
        "\u5efa\u7acb\u4f60\u7684\u4e2a\u6027", //Developing your personality
        "\u4f60\u7684\u7edf\u8ba1\u6570\u5b57", //Your stats
        "\u4e0d\u80fd\u4e3a\u96f6!", // Can't be zero
        "\u60c5\u4eba\u8282\u5230\u4e86\uff0c\u53ef\u662f\u4f60", // Its Valentine day, but you
        "\u6ca1\u6709\u7ea6\u5230\u4efb\u4f55\u4eba\u3002", // don't have any date
        "\u4f60\u53ea\u80fd\u5b64\u72ec\u4e00\u4eba\u4e86\u3002",



        "\u665a\u4e0a", //NIGHT
        "\u6e38\u620f\u7ed3\u675f", //Game Over
        "\u627e\u4e0d\u5230\u4fdd\u5b58\u8fdb\u5ea6", //Can't found saved game
        "\u97f3  \u4e50", //Music
        "\u9000  \u51fa", //Quit
        "\u8f7d\u5165", //Load

        "\u7279\u522b\u6307\u5bfc", //Special Indications
        "\u6b22\u8fce\u6765\u73a9", //Welcome to play
        "\u60c5\u4eba\u8282\u7ea6\u4f1a!", // Valentine dating
        "\u6309\u786e\u8ba4\u952e\u53ef\u4ee5\u968f\u65f6", // press accept to quit
        "\u9000\u51fa\u4e2a\u522b\u6307\u5bfc\u3002",
        "\u6e38\u620f\u7684\u76ee\u6807\u662f", //the objective of game
        "\u57282\u670814\u65e5\u4e4b\u524d", //is romantic date before
        "\u7ea6\u5230\u4e00\u4e2a\u4eba\u3002",
        "\u4e3a\u4e86\u8fd9\u4e2a\u76ee\u7684, ",
        "\u4f60\u5fc5\u987b\u5728\u5b66\u6821",
        "\u548c\u5176\u4ed6\u7684\u4eba\u8c08\u8bdd\u3002", //talk with other people
        "@",
        "\u90a3\u662f\u4e0d\u591f\u7684!", //these moves aren't enough
        "\u4f60\u4e00\u5b9a\u8981\u7ec6\u5fc3\u5e76\u4e14", //you need to train yourself
        "\u5de7\u5999\u5730\u63d0\u9ad8\u81ea\u5df1\u3002", //and improve your personality
        "\u60f3\u770b\u4f60\u7684\u72b6\u6001,",  //to see your personality
        "\u4f60\u5fc5\u987b\u56de\u5bb6\u3002",      //you need to go home
        "\u4f60\u7684\u6027\u683c\u548c\u5c5e\u6027", //your attributes
        "\u90fd\u5728\u90a3\u91cc\u3002", //you attributes is over there
        "\u8be6\u7ec6\u76ee\u5f55\u3002", //details files
        "\u5b83\u8868\u793a\u4f60\u7684\u8d22\u4ea7", //Its represents
        "\u548c\u4f60\u6240\u62e5\u6709\u7684",
        "\u6240\u6709\u91d1\u94b1\u6570\u3002",
        "\u8ba9\u6211\u4eec\u8bd5\u7740\u4e00\u70b9\u70b9\u5730",
        "\u63d0\u9ad8\u81ea\u5df1\u7684\u529b\u91cf\u3002", //improve your strentgh
        "\u5173\u95e8\u4e86!",
        "\u6309\u4e0b\u201c\u6309\u952e2\u201d", //by press key 2
        "\u4f60\u80fd\u83b7\u5f97\u7b80\u5355", //you could get instructions
        "\u7684\u5e2e\u52a9\u548c\u6bcf\u4e2a\u6d3b\u52a8", //about all the steps
        "\u7684\u8fdb\u5c55\u60c5\u51b5\u3002",
        "\u73b0\u5728\u8ba9\u6211\u4eec\u8bd5\u7740", //we need to do exercices
        "\u505a\u4e00\u4e0b\u5065\u8eab\u3002",
        "\u6ce8\u610f\u5982\u4f55\u53d1\u5c55", //watch out the evolution
        "\u4f60\u7684\u6027\u683c\u3002",    //of your personality
        "\u8bd5\u7740\u53c2\u52a0\u5728\u57ce\u9547\u5404\u5904", //try to attend
        "\u4e3e\u529e\u7684\u6bcf\u4e2a\u6d3b\u52a8", //all local events
        "\u6548\u679c\u4f1a\u663e\u793a\u5728", //the result can be view
        "\u4f60\u4e2a\u6027\u7684\u56fe\u6807\u90a3\u3002", //on your job Icon
        "\u795d\u4f60\u597d\u8fd0!", //GOOD LUCK
        "\u97f3\u4e50 \u5f00\uff1f",  ///music ON?
        "\u5973 \u5b69",
        "\u7537 \u5b69",
        "\u9009  \u62e9", //CHOICE
        "\u5c5e  \u6027", //ATTRIBUTES
        "\u5bf9  \u8c61", //SUBJECT

        "\u8f93\u5165\u4f60\u7684\u540d\u5b57", //Put you name
        "\u73a9\u6e38\u620f", // PLAY

        "\u4f60\u592a\u7740\u6025\u4e86!", //are you really in hurry???
        "\u5927\u5b66\u662f\u653e\u98de", //School are filled with
        "\u7406\u60f3\u7684\u5730\u65b9! \u9009\u62e9", //ideal places, choose
        "\u4f60\u7684\u5bf9\u8c61\u5e76\u8bd5\u7740",//your subjet and interact
        "\u4ea4\u6d41, \u53ef\u4ee5\u9001\u793c\u7269,", //you can offer gifts
        "\u4e5f\u53ef\u4ee5\u63d0\u51fa\u9080\u8bf7\u3002", //or Invite to dinner
        "\u60f3\u5f97\u5230\u4e00\u4e2a", //That require a
        "\u5706\u6ee1\u7684\u7ed3\u5c40\uff0c",
        "\u4f60\u7684\u4e2a\u6027\u6307\u6570", //of your personality
        "\u4e00\u5b9a\u8981\u8db3\u591f\u591a!!",
        "\u9000 \u51fa"};

	/**
	 * Opens the resource only to test for it, returning true when getResourceAsStream yields a
	 * stream, which is closed again.
	 */
	boolean resourceExists(String path)
	{
		InputStream stream = getClass().getResourceAsStream(path);
		if (stream == null)
			return false;
		try
		{stream.close();}
		catch (IOException e)
		{
		}
		return true;
	}


	/**
	 * theColor selects the sheet file, so 1 loads "/gfx/font_01.png". Widths are measured only
	 * after the texts are loaded.
	 */
	public BitmapFont(int sw, int sh, int theColor, int theSpacing, String theFilename)
	{
		screenWidth = sw;
		screenHeight = sh;
		spacing = theSpacing;
		texts = new String[textCount];
		widths = new int[textCount];

		/*
		 * Get MIDP value for language (if JAD didnt say)
		 */
		language = GameMidlet.language;
		// GameMidlet already falls back to "en", so the device locale is read only while
		// GameMidlet.language is still null.
		if (language == null)
			language = System.getProperty("microedition.locale");
		if (language == null)
			language = "en";

		// ***Inicializar una imagen
		try
		{fontImage = Image.createImage(GFX_PATH+"font_0"+theColor+".png");}
		catch (IOException e1)
		{
			System.out.println("Didnt find the font file (.png)");
		}

		// The sheet is a grid of 13 columns by 6 rows; a 130x60 image gives 10x10 cells.
		charWidth = fontImage.getWidth() / 13;
		charHeight = fontImage.getHeight() / 6;

		// advanceWidth is the step from one glyph to the next. With offsetY at 0, lineHeight
		// equals charHeight.
		advanceWidth = charWidth + spacing;
		lineHeight = charHeight + offsetY;
		// A space is about half a glyph step: an advance of 11 gives 6.
		spaceWidth = (advanceWidth / 2) + 1;

		loadText(theFilename);

		// carried over from one text to the next when a text is empty
		boolean hadChars = false;
		for (int i = 0; i < count; i++)
		{
			widths[i] = 0;
			// Example with charWidth 10 and spacing 1: "ab c" measures 11 + 11 + 6 + 11 - 1 = 38.
			for (int j = 0; j < texts[i].length(); j++)
			{

				// This is reset for every character, so after the loop it tells only whether the
				// last character was a non-space.
				hadChars = false;
				if (texts[i].charAt(j) == ' ')
					widths[i] += spaceWidth;
				else
				{
					hadChars = true;
					widths[i] += advanceWidth;
				}
			}
			// Drops the gap after a trailing glyph. A text ending in a space keeps the full space
			// width.
			if (hadChars)
				widths[i] -= spacing;
		}


		// Hints collection of the many temporary strings built one byte at a time while loading.
		System.gc();
	}

	public void drawText(Graphics g, int x, int y, String msg)
	{
		drawLabel(g, x, y, msg);
	}

	/**
	 * This is a character count, not pixels; pixel widths are kept in widths.
	 */
	public int textLength(int i)
	{
		return (texts[i].length());
	}

	/**
	 * Expects sections headed by "[<language>]", one text per line, with CR LF line endings, and
	 * reads until the next header. Each byte becomes one char, so only single-byte characters come
	 * through unchanged. Returns false on IOException or when no section matches, and count keeps
	 * the lines stored so far. The end of the file also ends a section. The stream is closed.
	 */
	boolean loadText(String theFilename)
	{
		count = 0;
		boolean found = false;
		int l, i;
		l = language.length();
		byte[] buf1 = new byte[1];
		byte[] buf2 = language.getBytes();

		InputStream inputstream = getClass().getResourceAsStream(theFilename);

		try
		{

			// look for the section header "[<language>]"
			while (!found)
			{
				if (inputstream.read(buf1) < 0)
					return false;
				if (buf1[0] == '[')
				{
					found = true;
					// Only the first l bytes after '[' are compared, so language "en" also matches
					// a header "[en_US]". The rest of the header up to ']' is skipped below.
					for (i = 0; i < l; i++)
					{
						inputstream.read(buf1);
						if (buf1[0] != buf2[i])
						{
							// Ends the comparison at the first mismatching byte.
							i = l;
							found = false;
						}
					}
					while (buf1[0] != ']')
						inputstream.read(buf1);
				} // if
			} // while


			String line = "";

			// Skips the CR LF that ends the header line.
			inputstream.read(buf1); // cr
			inputstream.read(buf1); // lf

			// read one text per line until the next section header
			while (buf1[0] != '[')
			{
				if (inputstream.read(buf1) < 0)
					break;
				// An empty line is a CR right after the LF, so it is stored as an empty text.
				while (buf1[0] == '\r')
				{
					inputstream.read(buf1); // lf
					// The byte after LF is read here so that a '[' starting the next line ends the
					// loop without being added to a text.
					inputstream.read(buf1); // first char of the next line
					// A line is stored only when its CR is reached, so the last line of a section
					// needs its CR LF before the next header.
					texts[count] = line;
					line = "";
					count++;
				} // while

				if (buf1[0] != '[')
				{
					line += (char) buf1[0];
				} // if

			} // while

			return true;
		} // end TRY
		catch (IOException e)
		{
			System.out.println("ERROR: chargement trad.txt");
			return false;
		} // End Exception
		finally
		{
			try
			{inputstream.close();}
			catch (IOException e)
			{
			}
		}
	} // fin TEXT

	public void drawAlignedItem(Graphics g, int item_x, int item_y, int i, int align)
	{
		int dx = 0, dy = 0;
		// the alignment offsets are computed but not applied
		if ((align & 8) != 0)
		{
			int offset = screenWidth - widths[i];
		}

		if ((align & 0x20) != 0)
		{
			int offset = screenHeight - charHeight;
		}

		if ((align & 2) != 0)
		{
			int offset = (screenWidth - widths[i]) >> 1;
		}

		if ((align & 1) != 0)
		{
			int offset = (screenHeight - charHeight) >> 1;
		}
		drawItem(g, item_x, item_y, i);
	}

	public void drawItem(Graphics g, int x, int y, int i)
	{
		drawLabel(g, x, y, messages[i]);
	}

	/**
	 * Resets the clip to 176x208 on every call, replacing any clip the caller set. Text is red in
	 * the small system font, horizontally centred on x + 90 with its bottom at y + 15. An empty
	 * string draws nothing.
	 */
	void drawLabel(Graphics g, int x, int y, String s)
	{

		int l = s.length();
		int cycle = 0;

		// the whole string is drawn with a system font, once per character
		for (int i = 0; i < l; i++)
		{

			if (cycle == 0)
			{
				g.setClip(0, 0, 176, 208);
				g.setColor(0xff0000);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.drawString(s, x + 90, y + 15, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	public void drawChar(Graphics g, int x, int y, char c)
	{
		drawLabel(g, x, y, "" + c);
	}

	public void drawCharacter(Graphics g, int x, int y, char c)
	{
		drawLabel(g, x, y, "" + c);
	}

	public void drawCurrentText(Graphics g, int x, int y)
	{
		drawLabel(g, x, y, currentText);
	}

	/**
	 * Align bits are 8 for right, 0x20 for bottom, 2 for horizontal centre and 1 for vertical
	 * centre. A later bit on the same axis overrides an earlier one.
	 */
	public void drawNumberAligned(Graphics g, int x, int y, int value, int align)
	{
		int dx = 0, dy = 0;
		int nx = value;
		// Estimated width is one cell for the first digit plus one advance per further digit, so
		// 345 gives charWidth + 2 * advanceWidth. Values below 10, negatives included, count as
		// one digit.
		int l = charWidth;
		while (nx > 9)
		{
			nx /= 10;
			l += advanceWidth;
		}
		if ((align & 8) != 0)
			dx = screenWidth - l;
		if ((align & 0x20) != 0)
			dy = screenHeight - charHeight;
		// Example: a screenWidth of 176 and an l of 30 give a dx of 73.
		if ((align & 2) != 0)
			dx = (screenWidth - l) >> 1;
		if ((align & 1) != 0)
			dy = (screenHeight - charHeight) >> 1;
		drawText(g, dx + x, dy + y, value + "");
	}

	public void drawNumber(Graphics g, int x, int y, int value)
	{
		drawLabel(g, x, y, value + "");
	}

}// fin classe
