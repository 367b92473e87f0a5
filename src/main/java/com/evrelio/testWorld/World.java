/*
 * Holds the pendulum test's state machine and the parameters it shares. Each constructor reads an
 * 11-value parameter array into static fields, builds a Pendulum and a Result recorder and sets
 * the pixels-per-unit scale magnx. One constructor starts in READY for the test, the other in
 * CALIBR for calibration. Each update sends an axis request through CommHandler, then steps the
 * pendulum with the latest device data and records a sample according to the state. Because
 * tstart, tlen, sblankout and magnx are static, every World and the Renderer share them, and each
 * new World overwrites the previous values.
 */
package com.evrelio.testWorld;

import com.evrelio.helpers.CommHandler;
import com.evrelio.helpers.Result;
import com.evrelio.objects.Pendulum;
import com.evrelio.screens.CalibrationScreen;
import com.evrelio.screens.TestScreen;

public class World {
	
	
	/**
	 * Only READY, RUNNING and CALIBR have update behaviour here; in any other state, update sends
	 * the axis request and does nothing more.
	 */
	public enum GameState {
		MENU, READY, RUNNING, GAMEOVER, FINNISHED, CALIBR, SHARE, SETUP
	}
	
	private static double INITIAL;
	private static double GRAV;
	private static double FRICT;
	private static double LENGTH;
	private static double M;
	private static double M0;
	private static double tlen;
	private static double tstart;
	
	private Pendulum pend;
	private Result res;
	private CommHandler commHandler;
	private boolean start;
	private boolean screenTest = false;
	private boolean graph = false;
	private boolean dir = false;
	/**
	 * Static so that Renderer can read it through isSblankout to hide the rod; restart clears it.
	 */
	private static boolean sblankout;
	private static boolean dime;
	private int midX,filt;
	/**
	 * magnx is the screen extent along the chosen axis divided by manwidth, e.g. width 1280 and
	 * manwidth 0.5 give 2560.
	 */
	public static double magnx, manwidth, del;
	/**
	 * Run length in pendulum seconds; only the test constructor sets it to 31, and the calibration
	 * constructor leaves it at 0.0.
	 */
	public double tend;
	public static double resw, resh;
	private GameState currentState;
	
	
	public World(int midPointY, int midPointX, double[] datas, CommHandler comm, boolean pdcon, boolean con, boolean dim, boolean dire) {
    	setCurrentState(GameState.READY);
    	// datas must hold at least 11 values; index 10 is cast to int, dropping any fraction, so
    	// 3.9 becomes 3.
    	LENGTH=datas[0];
    	M=datas[1];
    	M0=datas[2];
    	FRICT=datas[3];
    	GRAV=datas[4];
    	tstart=datas[5];
    	tlen=datas[6];
    	INITIAL=datas[7];
    	del=datas[8];
    	manwidth=datas[9];
    	filt=(int)datas[10];
    	dir=dire;
    	pend = new Pendulum(LENGTH, M, M0, FRICT, GRAV, 0, INITIAL, filt, pdcon, con, del, dir);
    	res = new Result(this);
    	tend = 31;
    	midX=midPointX;
    	dime=dim;
    	commHandler = comm;
		// dir selects the vertical axis, so magnx maps manwidth onto the screen height instead of
		// the width.
		if (dir)
    		magnx = TestScreen.gameHeight/manwidth;
    	else
    		magnx = TestScreen.gameWidth/manwidth;
	}

	/**
	 * In the calibration variant the Pendulum gets false for both pdcon and con, and the static
	 * dime keeps whatever value it had before.
	 */
	public World(int midPointY, int midPointX, CommHandler comm,double[] datas, boolean dire){
		setCurrentState(GameState.CALIBR);
		LENGTH=datas[0];
    	M=datas[1];
    	M0=datas[2];
    	FRICT=datas[3];
    	GRAV=datas[4];
    	tstart=datas[5];
    	tlen=datas[6];
    	INITIAL=datas[7];
    	del=datas[8];
    	manwidth=datas[9];
    	filt=(int)datas[10];
    	dir=dire;
    	pend = new Pendulum(LENGTH, M, M0, FRICT, GRAV, 0, INITIAL, filt, false, false, del, dir);
    	res = new Result(this);
    	midX=midPointX;
    	commHandler = comm;
		if (dir)
    		magnx = CalibrationScreen.gameHeight/manwidth;
    	else
    		magnx = CalibrationScreen.gameWidth/manwidth;
	}
	
	public void update(float delta, float runTime) {
			 // Tell the device which axis to report
			 if (dir) {
				 CommHandler.writeData("a");
			 } else {
				 CommHandler.writeData("d");
			 }
		 
	   switch (getCurrentState()) {
		  case READY:
		     updateReady(delta);
		     break;
		  case RUNNING:
		     updateRunning(delta);
		     break;
	      case CALIBR:
		     updateCalib(delta, runTime);
		     break;
		  default:
			 break;
		  }
	}
	
	private void updateCalib(float delta, float runTime){
		res.recordCal(runTime, pend.getX1(), pend.getXpp3(), commHandler.data, pend.getXpp());
		pend.update(false, delta, commHandler.data, filt);		
	}
	
	private void updateRunning(float delta) {
		// A run continues until the pendulum clock reaches tend, then drops back to READY without
		// saving; dime chooses updateN over update.
		if ( pend.getT()<tend) {
			if (dime) {
				pend.updateN(true, delta, commHandler.data, filt);
			} else {
				pend.update(true, delta, commHandler.data, filt);
			}
			res.recordVal(pend.getT(), pend.getX1(), pend.getFi(), pend.getXpp(), pend.getXpp3(), tstart, tlen, delta);
		} else {
			setCurrentState(GameState.READY);
		}
	}
	
	private void updateReady(float delta) {
		   // In READY the pendulum is stepped with its first flag false, and the third recorded
		   // value is the raw device data instead of the angle that is recorded while running.
		   pend.update(false,delta, commHandler.data, filt);
		   res.recordVal(pend.getT(), pend.getX1(), commHandler.data, pend.getXpp(), pend.getXpp3(), tstart, tlen, delta);
	}
	
	public void start(GameState currentState) {
		setCurrentState(currentState);
	}

	public void ready() {
		setCurrentState(GameState.READY);
	}
	
	/**
	 * Saves the recorded run under fileName (the calibration save passes an extra true), returns
	 * to the matching start state, resets the pendulum to INITIAL around midX and clears
	 * blank-out.
	 */
	public void restart(String fileName){
		if (isCalibr()) {
			res.saveResults(fileName, true);
			start(GameState.CALIBR);
		} else {
			res.saveResults(fileName);
			start(GameState.READY);
		}
		pend.onRestart(0, INITIAL, midX);
		setSblankout(false);
	}
	
	public Pendulum getPend() {
		return pend;
	}

	public void setStart(boolean start) {
		this.start=start;
	}
	
	/**
	 * Each is-method compares the current state with one constant; isStart instead returns the
	 * separate start flag set by setStart.
	 */
	public boolean isReady() {
		if (getCurrentState() == GameState.READY) {
			return true;
		}
		return false;
	}
	
	public boolean isMenu() {
		if (getCurrentState() == GameState.MENU) {
			return true;
		}
		return false;
	}
	
	public boolean isGameOver() {
		if (getCurrentState() == GameState.GAMEOVER) {
			return true;
		}
		return false;
	}
	
	public boolean isRunning() {
		if (getCurrentState() == GameState.RUNNING)
			return true;
		return false;
	}
	
	public boolean isFinnished() {
		if (getCurrentState() == GameState.FINNISHED)
			return true;
		return false;
	}
	
	public boolean isShared(){
		if (getCurrentState() == GameState.SHARE)
			return true;
		return false;
	}
	
	public boolean isCalibr() {
		if (getCurrentState() == GameState.CALIBR) {
			return true;
		}
		return false;
	}
	
	public boolean isSetup() {
		if (getCurrentState() == GameState.SETUP) {
			return true;
		}
		return false;
	}
	
	public boolean isStart(){
		return start;
	}

	public static boolean isSblankout() {
		return sblankout;
	}

	public static void setSblankout(boolean sblankout) {
		World.sblankout = sblankout;
	}

	public GameState getCurrentState() {
		return currentState;
	}

	public void setCurrentState(GameState currentState) {
		this.currentState = currentState;
	}

	public static void setTstart(double tstart) {
		World.tstart = tstart;
	}

	public static void setTlen(double tlen) {
		World.tlen = tlen;
	}

	public static void setLENGTH(double lENGTH) {
		LENGTH = lENGTH;
	}

	public static void setFRICT(double fRICT) {
		FRICT = fRICT;
	}

	public static void setGRAV(double gRAV) {
		GRAV = gRAV;
	}

	public static void setINITIAL(double iNITIAL) {
		INITIAL = iNITIAL;
	}
	
	public static double getTlen() {
		return tlen;
	}

	public static double getTstart() {
		return tstart;
	}

	public CommHandler getCom() {
		return commHandler;
	}
	
	public Result getRes() {
		return res;
	}

	public static double getINITIAL() {
		return INITIAL;
	}

	public boolean getScreenTest() {
		return screenTest;
	}

	public void setScreenTest(boolean screenTest) {
		this.screenTest = screenTest;
	}
	
	public boolean isGraph() {
		return graph;
	}
	
	public void setGraph(boolean graph) {
		this.graph = graph;
	}

}
