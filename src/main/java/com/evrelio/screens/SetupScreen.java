package com.evrelio.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evrelio.helpers.CommHandler;
import com.evrelio.helpers.InputHandler;

/**
 * Provides the window and interface for setting up the simulation.
 *
 */
public class SetupScreen implements Screen{
	
	/**
	 * Sent once right after each connect, from both Start and Calibration; if connect throws, this
	 * write is skipped too.
	 */
	private static final String step="17"; //step value sent after connecting
	
	private Game game; //game handler
	private Stage stage;
	private CommHandler comm;
	
	private boolean pdcontrol=false;
	private boolean control=false; //accelerometer control flag
	private boolean dim=false; //model dimension flag - 1D if false
	private boolean dir=false; //model movement direction flag
	private TextField txfFn; //text field for file name
	private TextField txfFilt; //text field for simulation filtering
	private TextField txfPrt; //text field for port address
	private TextField txfL; //text field for rod length
	private TextField txfG; //text field for gravitational acceleration
	private TextField txfM; //text field for rod mass
	private TextField txfM0; //text field for cart mass
	private TextField txfTst; //text field for blankout start time
	private TextField txfTlen; //text field for blankout length time
	private TextField txfFr; //text field for friction coefficient
	private TextField txfSw; //text field for manipulator length
	private TextField txfSh; //text field for added delay
	private TextField txfIn; //text field for initial displacement
	
	/**
	 * Static and null until Start or Calibration is pressed; each press overwrites port and fn
	 * with the current field text.
	 */
	public static String port;
	public static String fn; //file name
	public static Texture logoTexture;
	public static TextureRegion logo;

	/**
	 * Creates the main window.
	 * @param game		the game handler object
	 */
	public SetupScreen(Game game){
		this.game=game;
		stage = new Stage();

		// Routes clicks and typing to this stage's widgets; TestScreen later replaces this
		// processor with its own InputHandler.
		Gdx.input.setInputProcessor(stage);
		comm=new CommHandler();
		Skin skin = new Skin(Gdx.files.internal("uiskin.json"));
		
		logoTexture = new Texture(Gdx.files.internal("logo.png"));
		logoTexture .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Takes the 32x32 top-left corner of the texture; the logo Image stretches it to 50x50,
		// which the linear filter above smooths.
		logo= new TextureRegion(logoTexture, 0, 0, 32, 32);

		// Type picks the listener: 1 starts the simulation, 2 opens calibration, 3 exits; any
		// other type gives a button that does nothing.
		createButton("Start \n simulation", 240, 120, 100, 50,1,skin); //create the Start button
		createButton("Exit", 460, 120, 200, 50,3,skin); //create the Exit button
		createButton("Calibration", 350, 120, 100, 50,2,skin); //create the Calibration button
		// Each label is drawn 140 px left of its box and 50 px narrower, so a 200 px box at x=240
		// gets a 150 px label at x=100.
		txfL=createTbox("3", 240, 570, 200, 40, skin);
		createLabel("Rod length [m]:", 240, 570, 200, 40, skin);
		txfM=createTbox("0.1", 240, 520, 200, 40, skin);
		createLabel("Rod mass [kg]:", 240, 520, 200, 40, skin);
		txfM0=createTbox("1.2", 240, 470, 200, 40, skin);
		createLabel("Cart mass [kg]:", 240, 470, 200, 40, skin);
		// The trailing space is harmless, as Double.parseDouble trims whitespace before parsing.
		txfFr=createTbox("0 ", 240, 420, 200, 40, skin);
		createLabel("Friction [Ns]:", 240, 420, 200, 40, skin);
		txfIn=createTbox("0.01", 240, 370, 200, 40, skin);
		createLabel("Initial disp. [rad]:", 240, 370, 200, 40, skin);
		txfSw=createTbox("0.17", 240, 320, 200, 40, skin);
		createLabel("Manip. length [m]:", 240, 320, 200, 40, skin);
		
		txfTst=createTbox("5", 640, 570, 200, 40, skin);
		createLabel("Blankout start [s]:", 640, 570, 200, 40, skin);
		txfTlen=createTbox("0.5", 640, 520, 200, 40, skin);
		createLabel("Blankout length [s]:", 640, 520, 200, 40, skin);
		txfSh=createTbox("0", 640, 470, 200, 40, skin);
		createLabel("Add delay [s]:", 640, 470, 200, 40, skin);
		txfFilt=createTbox("3", 640, 420, 200, 40, skin);
		createLabel("Filtering:", 640, 420, 200, 40, skin);	
		txfFn=createTbox("KB", 640, 370, 200, 40, skin);
		createLabel("File name:", 640, 370, 200, 40, skin);	
		txfPrt=createTbox("COM3", 640, 320, 200, 40, skin);
		createLabel("Port address:", 640, 320, 200, 40, skin);	

		//add credits
		Label lbCr=new Label("Credits: \nJ. Doe 2017 \nExample Institute \nSample Lab",skin);
		lbCr.setPosition(760, 20);
		lbCr.setSize(250, 40);
		stage.addActor(lbCr); 
		//add logo
		Image imlogo=new Image(logo);
		imlogo.setPosition(700, 5);
		imlogo.setSize(50, 50);
		imlogo.setColor(1, 1, 1, 1);
		stage.addActor(imlogo);
		
	    // The four flags start false and each listener copies the box state back, so they mirror
	    // the boxes; they are only read when Start or Calibration is pressed.
	    final CheckBox checkBox1 = new CheckBox(" PD control", skin); //checkbox for the control mode
	    checkBox1.setChecked(pdcontrol);
	    checkBox1.setPosition(640, 290);
	    checkBox1.addListener(new ChangeListener() {
	        public void changed(ChangeEvent event, Actor actor) {
	            pdcontrol=checkBox1.isChecked();
	        }
	    });
	    stage.addActor(checkBox1);
		
	    final CheckBox checkBox2 = new CheckBox(" Use accelerometer", skin); //checkbox for the accelerometer control
	    checkBox2.setChecked(control);
	    checkBox2.setPosition(640, 260);
	    checkBox2.addListener(new ChangeListener() {
	        public void changed(ChangeEvent event, Actor actor) {
	            control=checkBox2.isChecked();
	        }
	    });
	    stage.addActor(checkBox2);
	    
	    final CheckBox checkBox3 = new CheckBox("Y direction", skin); //checkbox for the movement direction
	    checkBox3.setChecked(dir);
	    checkBox3.setPosition(640, 230);
	    checkBox3.addListener(new ChangeListener() {
	        public void changed(ChangeEvent event, Actor actor) {
	            dir=checkBox3.isChecked();
	        }
	    });
	    stage.addActor(checkBox3);
		
	    final CheckBox checkBox4 = new CheckBox(" 2D", skin); //checkbox for the model dimension flag
	    checkBox4.setChecked(dim);
	    checkBox4.setPosition(640, 200);
	    checkBox4.addListener(new ChangeListener() {
	        public void changed(ChangeEvent event, Actor actor) {
	            dim=checkBox4.isChecked();
	        }
	    });
	    stage.addActor(checkBox4);
		
	}
	@Override
	public void show() {
		
	}

	@Override
	public void render(float delta) {
    	Gdx.gl.glClearColor(0.6f, 0.6f, 1, 0.4f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
        stage.draw();
		
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void hide() {
		
	}
	
    @Override
    public void dispose() {//close port
    	// Sends "c" before closing so the message goes out while the port is still open; Wait only
    	// adds a short pause between the two.
    	CommHandler.writeData("c");
		Wait();
    	comm.close();
    }
    
    public static String getFn(){
    	return fn;
    }

    private void Wait(){//short busy wait
		int k=0;
		for(int i=0;i<10000;i++){
			k+=i^2;
		}
	}
    
    private void createButton(String text,int x, int y,int w, int h, int type,Skin skin){
		TextButton btn = new TextButton(text, skin);
		btn.setPosition(x, y);
		btn.setSize(w, h);
		// Type 3 is tested apart from the 1/2 chain; since types are exclusive, at most one
		// listener is added.
		if(type==3){
			btn.setColor(0, 0, 1, 1);
			btn.addListener(new ClickListener() {
			    public void touchUp(InputEvent e, float x, float y, int point, int button){
			    	CommHandler.writeData("c");
			    	Wait();
			    	comm.close();
			        Gdx.app.exit();
			    }
			});
		}
		if(type==1){//start button
			btn.addListener(new ClickListener() {
			    public void touchUp(InputEvent e, float x, float y, int point, int button){
			    	try{
			    		btnPressed();
			    	}catch(NumberFormatException ex){//a field is empty or not a number: stay here
			    		ex.printStackTrace();
			    		super.touchUp(e, x, y, point, button); //frees the button for the next press
			    	}
			    }
			});
		}else if(type==2){//calibration button
			btn.addListener(new ClickListener() {
			    public void touchUp(InputEvent e, float x, float y, int point, int button){
			    	try{
			    		btnCalPressed();
			    	}catch(NumberFormatException ex){//a field is empty or not a number: stay here
			    		ex.printStackTrace();
			    		super.touchUp(e, x, y, point, button); //frees the button for the next press
			    	}
			    }
			});
		}
		stage.addActor(btn); 
    }
    
    private TextField createTbox(String text,int x, int y,int w, int h,Skin skin){
		TextField txfL;
		txfL=new TextField(text,skin);
		txfL.setPosition(x, y);
		txfL.setSize(w, h);
		stage.addActor(txfL);
		
		return txfL;
    }
    
    private void createLabel(String label,int x, int y,int w, int h,Skin skin){
		Label lbL=new Label(label,skin);
		lbL.setPosition(x-140, y);
		lbL.setSize(w-50, h);
		stage.addActor(lbL);
    }
    
    private void btnPressed(){//Start button callback function
		// A field that is empty or not a number makes parseDouble throw NumberFormatException
		// here, before the port is touched or the screen changes; the listener catches it.
		double l=Double.parseDouble(txfL.getText()); //get the rod length
		double m=Double.parseDouble(txfM.getText()); //get the rod mass
		double m0=Double.parseDouble(txfM0.getText()); //get the Cart mass
		double frict=Double.parseDouble(txfFr.getText()); //get the friction coefficient
		// Gravity is a constant and is not user-editable in this window.
		double grav=9.81; //set gravitational acceleration
		double tst=Double.parseDouble(txfTst.getText()); //get the start time for blankout
		double tlen=Double.parseDouble(txfTlen.getText()); //get the blankout length
		double init=Double.parseDouble(txfIn.getText()); //get the initial displacement
		double sw=Double.parseDouble(txfSw.getText()); //get the manipulator length
		double sh=Double.parseDouble(txfSh.getText()); //get the added delay
		double filt=Double.parseDouble(txfFilt.getText()); //get the filtering constant
		// Index order is l, m, m0, frict, grav, tst, tlen, init, sh, sw, filt; sh comes before sw,
		// unlike the read order above.
		double[] datas={l,m,m0,frict,grav,tst,tlen,init,sh,sw,filt}; //fill up the array of model parameters
		fn=txfFn.getText(); //get the filemane
		port=txfPrt.getText(); //get the com port address
		InputHandler.setFilename(fn); //set the filename for data write-out
		//read in data and initialize communication
		try{
			comm.connect(port); //establish connect
			CommHandler.writeData(step); //send the step value
		}catch(Exception e){
			e.printStackTrace();
		}

		// Passes all four checkbox flags, while the Calibration path passes only dir.
		game.setScreen(new TestScreen(game,comm, datas, fn, pdcontrol,control,dim,dir)); //switch to the simulation screen
    }
    
    /**
     * Repeats the Start parsing, connect and step send; any change to the fields or the datas
     * layout must be made in both methods.
     */
    private void btnCalPressed(){//Calibrate button pressed callback function
		double l=Double.parseDouble(txfL.getText()); //get the rod length
		double m=Double.parseDouble(txfM.getText()); //get the rod mass
		double m0=Double.parseDouble(txfM0.getText()); //get the Cart mass
		double frict=Double.parseDouble(txfFr.getText()); //get the friction coefficient
		double grav=9.81; //set gravitational acceleration
		double tst=Double.parseDouble(txfTst.getText()); //get the start time for blankout
		double tlen=Double.parseDouble(txfTlen.getText()); //get the blankout length
		double init=Double.parseDouble(txfIn.getText()); //get the initial displacement
		double sw=Double.parseDouble(txfSw.getText()); //get the manipulator length
		double sh=Double.parseDouble(txfSh.getText()); //get the added delay
		double filt=Double.parseDouble(txfFilt.getText()); //get the filtering constant
		double[] datas={l,m,m0,frict,grav,tst,tlen,init,sh,sw,filt}; //fill up the array of model parameters
		fn=txfFn.getText(); //get the filemane
		port=txfPrt.getText(); //get the com port address
		InputHandler.setFilename(fn); //set the filename for data write-out
		//read in data and initialize communication
		try{
			comm.connect(port); //establish connect
			CommHandler.writeData(step); //send the step value
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Gets the same parameter array but only the direction flag, not pdcontrol, control or
		// dim.
		game.setScreen(new CalibrationScreen(game,comm, datas, dir)); //switch to the calibration screen
    }

}
