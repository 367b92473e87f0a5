/*
 * Keeps a time series of pendulum samples in a large preallocated row buffer, draws it live as
 * line plots that move to a new page when full, and writes it to semicolon-separated CSV files.
 * Each record method fills the row at cursor i and moves the cursor on, and recordDisturb marks
 * the current row. plotter draws one more sample per call using its own counter is, and a page
 * index l chooses which block of endp rows is shown. saveResults writes out the buffer, then swaps
 * in fresh buffers and resets the cursors, and a counter k gives each file its own suffix.
 */
package com.evrelio.helpers;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.evrelio.testWorld.World;

import java.io.FileWriter;
import java.io.IOException;

public class Result {
	/**
	 * Each row is t, x1, then three values whose meaning depends on which record method filled it,
	 * then the disturb flag; 1,500,000 × 6 doubles come to about 72 MB.
	 */
	private double[][] record; 
	/**
	 * Holds the blanking start and length from the most recent call that passed them; earlier
	 * pairs are overwritten.
	 */
	private double[] blankdata;
	/**
	 * Write cursor with no bounds check: recording more than endv rows throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int i;
	/**
	 * Number of samples plotted on the current page.
	 */
	private int is;
	
	/**
	 * Never reset, so successive saves from one Result get suffixes 0, 1, 2 and so on.
	 */
	private int k;
	private static int endv = 1500000;
	/**
	 * Page width in samples; plotter sets it to gameWidth, and because it is static, all instances
	 * share it.
	 */
	private static int endp = 1360;
	private static int startp = 0, startpy = 0;
	/**
	 * Page index; page l shows rows l*endp onward.
	 */
	private int l;
	/**
	 * 20 px per unit until plotter gets a nonzero starty, after which it stays at 3.
	 */
	private int scale=20;;
	
	private World myWorld;
	private FileWriter fileWriter;
	private String fileId;
	
	public Result(World world){		
		record = new double[endv][6]; //extra column for disturb
		blankdata = new double [2];
		this.i = 0;
		this.myWorld = world;
	}
	
	/**
	 * Columns 2 and 4 hold xppf and xpp, the reverse of recordVal, to match the calibration CSV
	 * header.
	 */
	public void recordCal(double t, double x1 , double xpp, double data, double xppf){
		record[i][0] = t;
		record[i][1] = x1;
		record[i][2] = xppf;
		record[i][3] = data;
		record[i][4] = xpp;
		i++;
	}
	
	
	/**
	 * Leaves columns 3 and 4 at zero unless earlier data was written there.
	 */
	public void recordVal(double t, double x1, double fi){

		record[i][0] = t;
		record[i][1] = x1;
		record[i][2] = fi;
		i++;
		
	}
	
	public void recordVal(double t, double x1, double fi, double xpp, double tstart, double tlen, float dt){

		record[i][0] = t;
		record[i][1] = x1;
		record[i][2] = fi;
		record[i][3] = xpp;
		i++;
		
		blankdata[0] = tstart;
		blankdata[1] = tlen;
		
	} 
	
	public void recordVal(double t, double x1, double fi, double xpp, double data, 
						  double tstart, double tlen, float delta){

		record[i][0] = t;
		record[i][1] = x1;
		record[i][2] = fi;
		record[i][3] = xpp;
		record[i][4] = data;
		i++;
		
		blankdata[0] = tstart;
		blankdata[1] = tlen;
	} 
	
	/**
	 * Marks row i, the row the next record call will fill, so the flag lands on the sample after
	 * the call.
	 */
	public void recordDisturb(double t){
		record[i][5] = 1.0;
	}
	
	public void plotter(ShapeRenderer shapeRenderer, int gameWidth, int gameHeight, int startx, int starty){

		startp = startx;
		startpy = starty;
		endp =  gameWidth;
		int li = 25;
		
		// Any nonzero starty shrinks the traces for this call and every later one.
		if (startpy != 0)
			scale = 3;
			
		//draw basics
		if (myWorld.isGraph()){
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(1, 1, 1, 0);
			shapeRenderer.rect(startp, startpy, gameWidth, gameHeight);
			shapeRenderer.end();			//end of shape drawing
			
			
			// Grid lines from -25 to 25 in steps of 5 give 11 lines, 100 px apart at scale 20.
			for (int i = -li; i <= li; i+=5){
				shapeRenderer.begin(ShapeType.Line); 	//Drawing grid
				shapeRenderer.setColor(0.9f, 0.9f, 0.9f, 0.1f);
				shapeRenderer.line(startp, startpy+gameHeight/2 - scale*i, startp+gameWidth, startpy+gameHeight/2 - scale*i);// line
				shapeRenderer.end();
			}
		}
				
		// Redraws the whole current page each call; sample kf is drawn at x = startp + kf from row
		// kf + l*endp, for example row 2730 when endp is 1360, l is 2 and kf is 10.
		for ( int kf = 1 ; kf < is; kf++ ){
			int x1 = kf - 1; 
			int x2 = kf;
			// x1 is flipped against gameHeight, scaled by gameHeight / gameWidth, then clamped
			// into the plot band.
			int y1 = startpy+(int) ((gameHeight-this.record[x1+l*endp][1])*gameHeight/gameWidth);
			int y2 = startpy+(int) ((gameHeight-this.record[x2+l*endp][1])*gameHeight/gameWidth);
			if (y1 < startpy)
				y1 = startpy;
			if (y2 < startpy)
				y2 = startpy;
			if (y1 > gameHeight + startpy)
				y1 = gameHeight + startpy;
			if (y2 > gameHeight + startpy)
				y2 = gameHeight + startpy;
			
			if (myWorld.isGraph()){
				// One Line batch is opened here and used for all four traces, ending after the
				// blue line.
				shapeRenderer.begin(ShapeType.Line);
				shapeRenderer.setColor(1f, 0f, 1f, 1f); //magenta
				shapeRenderer.line(startp+x1, y1, startp+x2, y2);// line
			}
				
			// These traces are centred on the band: fi = 1.0 at scale 20 lands 20 px from the
			// middle.
			y1 = startpy+(int)(gameHeight/2+scale*this.record[x1+l*endp][2]);
			y2 = startpy+(int)(gameHeight/2+scale*this.record[x2+l*endp][2]);
			if (y1 < startpy)
				y1 = startpy;
			if (y2 < startpy)
				y2 = startpy;
			if (y1 > gameHeight + startpy)
				y1 = gameHeight + startpy;
			if (y2 > gameHeight + startpy)
				y2 = gameHeight + startpy;
			
			
			if (myWorld.isGraph()){
				shapeRenderer.setColor(1f, 0f, 0f, 1f);  //red
				shapeRenderer.line(startp+x1, y1, startp+x2, y2);// line
			}
			y1 = startpy+(int)(gameHeight/2+scale*this.record[x1+l*endp][3]);
			y2 = startpy+(int)(gameHeight/2+scale*this.record[x2+l*endp][3]);
			if (y1 < startpy)
				y1 = startpy;
			if (y2 < startpy)
				y2 = startpy;
			if (y1 > gameHeight + startpy)
				y1 = gameHeight + startpy;
			if (y2 > gameHeight + startpy)
				y2 = gameHeight + startpy;
			
			if (myWorld.isGraph()){
				shapeRenderer.setColor(0f, 1f, 0f, 1f); //green
				shapeRenderer.line(startp+x1, y1, startp+x2, y2);// line
			}
				
			y1 = startpy+(int)(gameHeight/2+scale*this.record[x1+l*endp][4]);
			y2 = startpy+(int)(gameHeight/2+scale*this.record[x2+l*endp][4]);
			
			if (y1 < startpy)
				y1 = startpy;
			if (y2 < startpy)
				y2 = startpy;
			if (y1 > gameHeight + startpy)
				y1 = gameHeight + startpy;
			if (y2 > gameHeight + startpy)
				y2 = gameHeight + startpy;
			
			if (myWorld.isGraph()){
				shapeRenderer.setColor(0f, 0f, 1f, 1f); //blue
				shapeRenderer.line(startp+x1, y1, startp+x2, y2);// line
				shapeRenderer.end();			//end of shape drawing
			}
		}
		
		// Once is exceeds endp, the next page starts; the increment below makes is 1, so the next
		// call draws nothing.
		if ( endp < is ){
			is = 0;
			l++;
		}
		this.is++;
	}
	
	public void saveResults(String filename){
		
		// Example: "run" with length 0.5, del 0.02 and k = 0 gives run_0.5_0.0_0.csv.
		fileId = filename + 
				"_" + String.format("%.1f",myWorld.getPend().getLength()) + 
				"_" + String.format("%.1f",myWorld.getPend().getDel()) +
				"_" + String.format("%d",k);
		
	  k++;
		// The cursor resets before writing, because the loop below writes all endv rows, not only
		// those recorded.
		i=0;
		
		try {
			fileWriter = new FileWriter(String.format("%s.csv", fileId));
             
             //write the header...
			fileWriter.append(String.format("Balance results for %s", fileId));
			fileWriter.append("\n");
 
			fileWriter.append("rod_len;initial;dt;friction");
			fileWriter.append("\n");
			fileWriter.append(myWorld.getPend().getLength() + ";" + World.getINITIAL() 
					+ ";" + myWorld.getPend().getDt() + ";" + 
					myWorld.getPend().getFrict());
			fileWriter.append("\n");
			// The static blank-out flag set by the D key decides whether the real blanking values
			// or 0;0 are written.
			if (World.isSblankout()){
				fileWriter.append("t_start;t_off");
				fileWriter.append("\n");
				fileWriter.append(blankdata[0] + ";" + blankdata[1]);
				fileWriter.append("\n");
			} else {
				fileWriter.append("t_start;t_off");
				fileWriter.append("\n");
				fileWriter.append("0;0");
				fileWriter.append("\n");
			}
				
			fileWriter.append("t [s]; x1 [px]; fi [rad]; xpp [px/s^2]; acc. [m/s^2]; disturb");
			fileWriter.append("\n");
             
             
            // Rows past the last recorded sample are written as zeros.
            for ( int k = 0; k < endv; k++ ) {   //run automaticly to endv
		            fileWriter.append(record[k][0] + ";" + 
		            				  record[k][1] + ";" + 
		            				  record[k][2] + ";" + 
		            				  record[k][3] + ";" +
		            				  record[k][4] + ";" +
		            				  record[k][5]);
             fileWriter.append("\n");	
            }
            fileWriter.close();
            
            System.out.println("Results file created succesfully!");
 
		} catch (IOException e) {
				System.out.println("Results file creation failed!");
				e.printStackTrace();
		}
		
		
		
		// This runs even if writing failed, so the recorded data is dropped either way.
		this.record = new double[endv][6];
		this.blankdata = new double [2];
		this.is = 0;
		this.l = 0;

	}
	
	public void saveResults(String filename, boolean cal){
		
		// The calibration file has a Calibration_ prefix and five columns with no disturb column;
		// false hands off to saveResults(String).
		if (cal){
			fileId = filename + "_" + String.format("%d",k);
				  
			k++;
			i=0;
				
				try {
					fileWriter = new FileWriter(String.format("Calibration_%s.csv", fileId));
		             
					
					fileWriter.append("t [s]; x1 [px]; xpp [px/s^2]; acc. [m/s^2]; acc. filtered [m/s^2]");
					fileWriter.append("\n");
		             
		             
		            for ( int k = 0; k < endv; k++ ) {   //run automaticly to endv
				            fileWriter.append(record[k][0] + ";" + 
				            				  record[k][1] + ";" + 
				            				  record[k][2] + ";" + 
				            				  record[k][3] + ";" +
				            				  record[k][4]);
		             fileWriter.append("\n");	
		            }
		            fileWriter.close();
		            
		            System.out.println("Calibration res file created succesfully!");
		 
				} catch (IOException e) {
						System.out.println("Calibration res file creation failed!");
						e.printStackTrace();
				}
		} else {
			this.saveResults(filename);
		}
		
		// On the non-calibration path this repeats the reset already done inside
		// saveResults(String).
		this.record = new double[endv][6];
		this.blankdata = new double [2];
		this.is = 0;
		this.l = 0;

	}
	
	
}
