/*
 * Keeps game settings and progress in static fields shared program-wide, along with static
 * helpers: a step-by-step sequence matcher, integer trigonometry where cos reduces to sin and tan
 * divides sin by cos, inclusive rectangle intersection, bounded random numbers and debug printing
 * gated by debugEnabled.
 */
package unnamed;

import java.util.Random;

public final class GameState{
	public static byte levelIndex = 0;
	public static byte speedLevel = 1;
	public static byte gameState = 1;
	public static byte maxLives = 2;
	public static byte difficulty = 1;
	public static short score = 0;
	public static byte playerDir = 0;
	public static byte maxDepth = 2;
	public static byte startLevel = 1;
	public static boolean soundOn = true;
	public static byte maxHealth = 100;
	public static byte waveCounter = 0;
	public static boolean paused = false;
	public static byte lastKey = -1;
	public static byte ticksElapsed = 0;
	public static byte phase = 0;
	public static byte stepSize = 1;
	public static byte spawnDelay = 3;
	public static byte shotCooldown = 3;
	public static final byte[] dropChances = new byte[]{1,1,1,2,2,2,3,3,3,3,3,3};
	public static byte mode = 0;
	public static byte[][] levelData = new byte[][]{
		{10,2,2,6,-10,40},
		{13,2,2,6,-10,32},
		{8,3,2,6,-10,30},
		{12,4,2,6,-10,45},
		{11,1,1,6,-10,35},
		{11,1,1,6,-10,35},
	};
	public static byte currentLevel;
	public static String hiName;
	public static String hiScore;
	public static boolean debugEnabled = false;
	public static boolean muted = false;
	public static boolean gameOver = false;
	public static int[] collisionRadii = new int[]{32,128,128,8192,8192};
	public static byte sequenceIndex = 0;
	public static byte idleCounter = 0;
	public static Random random = new Random();
	public static byte cellSize = 18;
	public static byte ammo = 2;
	public static byte boardHeight = 28;
	public static byte boardWidth = 14;
	public static byte tileSize = 9;
	public static byte topMargin = 16;
	public static byte slideThreshold = 5;
	//steps through collisionRadii one match at a time; sets gameOver once all have matched
	public static final boolean checkSequence(){
		// Once the sequence is complete, every later call returns true, but the call that
		// completes it returns false.
		if(gameOver){
			return true;
		}
		if(Validator.isPressed(collisionRadii[sequenceIndex])){
			if(++sequenceIndex == collisionRadii.length){
				sequenceIndex = 0;
				gameOver = true;
				idleCounter = 0;
				return false;
			}
		}else{
			// idleCounter grows only on misses and is reset only here or on completion, so once it
			// passes 30 the progress restarts from the first entry.
			if(idleCounter > 30){
				sequenceIndex = 0;
				idleCounter = 0;
			}
			idleCounter++;
		}
		return false;
	}
	public static final int[] sinTable = new int[]{
	0,175,349,523,698,872,1045,1219,1392,1564,1736,1908,2079,2250,2419,2588,2756,2924,3090,3256,3420,3584,3746,3907,4067,4226,4384,4540,4695,4848,5000,5150,5299,5446,5592,5736,5878,6018,6157,6293,6428,6561,6691,6820,6947,
	7071,7193,7314,7431,7547,7660,7771,7880,7986,8090,8192,8290,8387,8480,8572,8660,8746,8829,8910,8988,9063,9135,9205,9272,9336,9397,9455,9511,9563,9613,9659,9703,9744,9781,9816,9848,9877,9903,9925,9945,9962,9976,
	9986,9994,9998,10000
	};
	public static final boolean rectsIntersect(int ax,int ay,int aw,int ah,int bx,int by,int bw,int bh){
		// Edges are inclusive, so touching rectangles count: a at x 0 with width 10 and b at x 10
		// satisfy 10 <= 10.
		if(by + bh >= ay && by <= ay + ah){
			if(bx + bw >= ax && bx <= ax + aw){
				return true;
			}
		}
		return false;
	}//rectsIntersect
	public static final boolean rectsOverlap(Rect a,Rect b){
		if(GameState.rectsIntersect(a.x,a.y,a.width,a.height,b.x,b.y,b.width,b.height)){
			return true;
		}
		return false;
	}//rectsOverlap
	public static final void debugLog(String str){
		if(debugEnabled){
			System.out.println(str);
		}
	}//debugLog
	public static final int randomInRange(int l,int h){
		try{
			// Bounds may arrive in either order and are swapped so that l is the smaller.
			if(l == h){return l;}
			if(h < l){
				int sub = l;
				l = h;
				h = sub;
			}
			int result;
			// Math.abs of the remainder gives 0 to h-l, so l 3 and h 5 yield 3, 4 or 5; a span
			// that overflows to zero throws and ends in -1.
			return (result = Math.abs(random.nextInt() % (h - l + 1))) + l;//both l and h inclusive within range
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}//randomInRange
	public static final int sin(int deg){//sine scaled by 10000, whole degrees
		int factor = 1;
		// Sine is odd, so a negative angle is mirrored and factor restores the sign.
		if(deg < 0){
			deg *= -1;
			factor = -1;
		}//if negative
		if(deg > 360){
			deg %= 360;
		}
		if(deg <= 90){
			return sinTable[deg] * factor;
		}else if(deg > 90 && deg <= 180){
			// The second quadrant mirrors the first: 120 reads sinTable[60], which is 8660.
			return sinTable[90 - (deg - 90)] * factor;
		}else if(deg > 180 && deg <= 270){
			// The third quadrant negates the table value: 200 gives -sinTable[20], which is -3420;
			// exactly 360 falls to the last branch and reads sinTable[0].
			return -sinTable[deg - 180] * factor;
		}else{
			return -sinTable[360 - deg] * factor;
		}
	}//sin
	public static final int cos(int deg){
		// Cosine is even, so the sign is dropped; each quadrant then shifts into sin, e.g. 120
		// gives -sin(30), which is -5000.
		if((deg = Math.abs(deg)) >= 360){
			deg %= 360;
		}
		if(deg <= 90){
			return sin(90 - deg);
		}else if(deg > 90 && deg <= 180){
			return -sin(deg - 90);
		}else if(deg > 180 && deg <= 270){
			return sin(270 - (deg - 180));
		}else{
			return -sin(360 - (deg - 270));
		}
	}//cos
	public static final int tan(int deg){
		// The result stays scaled by 10000: 45 gives 7071*10000/7071 = 10000; at 90 or 270 cos is
		// 0 and the integer division throws ArithmeticException.
		return (sin(deg) * 10000 / cos(deg));
	}//tan
}//class
