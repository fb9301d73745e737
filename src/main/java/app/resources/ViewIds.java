package app.resources;

/**
 * Fixed view resource ids that must match the packaged resources. MenuFragment2 uses resIdK, the
 * LowerF0, LowerD0, LowerE0, LowerG0 and LowerJ ids, and LowerI0 as drawables.
 */
public abstract class ViewIds {
	public static int resIdA = 2131165299;
	public static int resIdB = 2131165302;
	public static int resIdC = 2131165305;
	public static int resIdD = 2131165311;
	public static int resIdE = 2131165316;
	public static int resIdF = 2131165317;
	public static int resIdG = 2131165318;
	public static int resIdH = 2131165319;
	public static int resIdI = 2131165321;
	public static int resIdJ = 2131165322;
	public static int resIdK = 2131165323;
	public static int resIdL = 2131165326;
	public static int resIdM = 2131165327;
	public static int resIdN = 2131165328;
	public static int resIdO = 2131165330;
	public static int resIdP = 2131165332;
	public static int resIdQ = 2131165335;
	public static int resIdR = 2131165336;
	public static int resIdS = 2131165337;
	public static int resIdT = 2131165338;
	public static int resIdU = 2131165339;
	public static int resIdV = 2131165340;
	public static int resIdW = 2131165341;
	public static int resIdX = 2131165342;
	public static int resIdY = 2131165343;
	public static int resIdZ = 2131165344;

	public static int resIdLowerA = 2131165262;
	public static int resIdLowerA0 = 2131165353;
	public static int resIdLowerB = 2131165263;
	public static int resIdLowerB0 = 2131165355;
	public static int resIdLowerC = 2131165264;
	public static int resIdLowerC0 = 2131165357;
	public static int resIdLowerD = 2131165265;
	public static int resIdLowerD0 = 2131165358;
	public static int resIdLowerE = 2131165266;
	public static int resIdLowerE0 = 2131165359;
	public static int resIdLowerF = 2131165267;
	public static int resIdLowerF0 = 2131165360;
	public static int resIdLowerG = 2131165269;
	public static int resIdLowerG0 = 2131165361;
	public static int resIdLowerH = 2131165274;
	public static int resIdLowerH0 = 2131165362;
	public static int resIdLowerI = 2131165275;
	public static int resIdLowerI0 = 2131165364;
	public static int resIdLowerJ = 2131165279;
	public static int resIdLowerJ0 = 2131165366;
	public static int resIdLowerK = 2131165281;
	public static int resIdLowerK0 = 2131165367;
	public static int resIdLowerL = 2131165282;
	public static int resIdLowerL0 = 2131165369;
	public static int resIdLowerM = 2131165283;
	public static int resIdLowerM0 = 2131165370;
	public static int resIdLowerN = 2131165284;
	public static int resIdLowerN0 = 2131165371;
	public static int resIdLowerO = 2131165285;
	public static int resIdLowerO0 = 2131165372;
	public static int resIdLowerP = 2131165286;
	public static int resIdLowerP0 = 2131165373;
	public static int resIdLowerQ = 2131165287;
	public static int resIdLowerQ0 = 2131165374;
	public static int resIdLowerR = 2131165288;
	public static int resIdLowerR0 = 2131165382;
	public static int resIdLowerS = 2131165289;
	public static int resIdLowerS0 = 2131165384;
	public static int resIdLowerT = 2131165290;
	public static int resIdLowerT0 = 2131165385;
	public static int resIdLowerU = 2131165292;
	public static int resIdLowerU0 = 2131165386;
	public static int resIdLowerV = 2131165293;
	public static int resIdLowerV0 = 2131165387;
	public static int resIdLowerW = 2131165295;
	public static int resIdLowerW0 = 2131165395;
	public static int resIdLowerX = 2131165296;
	public static int resIdLowerY = 2131165297;
	public static int resIdLowerZ = 2131165298;
}
