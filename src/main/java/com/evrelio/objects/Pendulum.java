/*
 * Simulates a pendulum on a cart whose position comes from a screen coordinate, and produces the
 * points used to draw it. cartMove stores the latest coordinate in xcur. One of the two update
 * methods then runs, once per frame. update estimates cart acceleration through the filters and
 * integrates only the angle with rungeKutta4 and dynamics. updateN uses differences over a window,
 * integrates the four-value cart-pole state with rungeKutta4p and dynamics2d, and derives the cart
 * position from it. Both methods share xdd, fd, i and the px/py drawing fields.
 */
package com.evrelio.objects;

import com.evrelio.helpers.Filter;
import com.evrelio.testWorld.World;

public class Pendulum {

	//PD-Controller parameters
	private static double K_p = 70;       //Proportional gain
	private static double K_d = 10;       //Derivative gain
	/**
	 * K_p1 and K_d1 act only in dynamics2d, on cart position and cart speed; K_p and K_d act on
	 * the angle.
	 */
	private static double K_p1 = 1;       //Proportional gain
	private static double K_d1 = 2;       //Derivative gain

	private double length;
	private double frict;
	private double m,m0;
	private double grav,y1,del;
	/**
	 * xpp comes from screen motion and xpp1 is the external data value. xpp3 is the delayed Kalman
	 * estimate, and xdd is whichever of these the control flag picks to drive the dynamics.
	 */
	public double fi,xpp,xpp1,xpp3,xpp3m,xdd;
	public double t,fd,fc,fk,D;
	public boolean disturb=false;
	private boolean pd=true;
	private boolean cont=false;
	private boolean dir=false;
	private int px1,py1;
	private int px1v,py1v;
	private int k;


	double py2, px2;
	public int x1;

	public int xcur,xprev;
	public int i;
	/**
	 * Holds {angle, angular speed}.
	 */
	private double[] mo = new double[2];
	private double[] mo1 = new double[2];
	/**
	 * Holds {cart position, angle, cart speed, angular speed}, matching the order dynamics2d
	 * returns derivatives in.
	 */
	private double[] mo2d = new double[4];	
	private double[] mo2d1 = new double[4];	
	/**
	 * Indexed by i, which rises by one per update call; updateN reads back filt entries.
	 */
	private double[] disp=new double[1500000];
	private double[] vel=new double[1500000];
	private double vcur,vprev,kszi;
	public double dx,dv;

	private final static double quant=0.02;

	//filters
	private Filter filterx,filterv,filterd;
	private  double dt;
	private  double[][] z = new double[2][1];
	private  double[][] y = new double[3][1];
	private double sdevp=0.01,sdeva=0.01,sdevm=0.01;

	/**
	 * initial seeds the angle in both state vectors; filterd is the only filter built with the
	 * "Kalman" mode.
	 */
	public Pendulum(double l, double mr,double mk,  double k, double g, double h, double initial, int filt,boolean pdcon,boolean con,double delay,boolean dire) {
		length = l;
		frict = k;
		grav = g;
		y1 = h;
		m=mr;
		m0=mk;
		del=delay;
		mo[0] = initial;   // initial pendulum angle
		mo[1] = 0;         // initial pendulum speed
		mo2d[0]=0;
		mo2d[1]=initial;
		mo2d[2]=0;
		mo2d[3]=0;
		t = 0;
		filterx=new Filter(filt,"");
		filterv=new Filter(filt,"");
		filterd=new Filter(filt,"Kalman");
		pd=pdcon;
		cont=con;
		dir=dire;

	}

	public void update(boolean sim,float delt,double data,int filt) {
		dt = delt;
		int dx1=xcur-xprev;
		// Adds the screen movement since the last call, which depends on xprev being saved at the
		// end of each call.
		x1=x1+dx1;

		dx=filterx.avFilt(xcur);
		vcur=dx/dt;
		dv=filterv.avFilt(vcur);

		xpp = dv/dt/World.magnx;
		xpp1 = data;

		// Measurement vector: position scaled by World.magnx, and the supplied data value.
		z[0][0]= xcur/World.magnx;
		z[1][0]= xpp1;
		y=filterd.kalmanFilt(dt, z, sdevp, sdeva, sdevm);

		// The third row of the Kalman output is taken as the acceleration estimate before it is
		// delayed by del.
		xpp3m=y[2][0];
		xpp3=filterd.delay(xpp3m, del, dt);
		xpp=filterv.delay(xpp, del, dt);
		if(cont)
			xdd=xpp3;
		else
			xdd=xpp;

		if(sim){
			// fd holds while disturb is set; k counts calls, and on the 31st call fd and the flag
			// are cleared.
			if(disturb){
				fd=0.01;
				k++;
			}
			if(30<k){
				fd=0;
				k=0;
				disturb=false;}

			mo1 = rungeKutta4(mo, dt);
			// fi is read before mo is replaced, so the drawn angle is one step behind the
			// integrated state.
			fi = mo[0];
			mo = mo1;
			t += dt;
		}


		xprev=xcur;
		vprev=vcur;

		i+=1;

		px1 = x1;
		// Bob offset from the pivot; fi = 0 gives px2 = 0 and py2 = -length.
		px2 = length * Math.sin(fi);
		py1 = (int) y1;
		py2 = -length * Math.cos(fi);

	}


	public void updateN(boolean sim,float delt,double data,int filt) {
		dt = delt;
		disp[i]=xcur;
		// Average change per step over the last filt samples, e.g. filt = 5, xcur 110 and disp
		// five calls back 100 gives 2. It needs i to be at least filt.
		dx=(xcur-disp[i-filt])/filt;

		if(sim){
			if(disturb){
				fd=30;
				k++;
			}
			mo2d1 = rungeKutta4p(mo2d, dt);
			mo2d=mo2d1;
			fi = mo2d[1];
			kszi=mo2d[0];
			// The cart position comes from the simulated state, scaled to screen units and
			// truncated to int.
			x1 = (int)(kszi*World.magnx*1);
			t += dt;
			if(30<k){
				fd=0;
				k=0;
				disturb=false;}
		}
		vcur=dx/dt;
		vel[i]=vcur;
		// Same windowed difference applied to velocity.
		dv=(vcur-vel[i-filt])/filt;
		xpp = dv/dt/World.magnx;
		xpp1 = data;



		// Here the raw data value xpp1 is used directly, not the Kalman estimate.
		if(cont)
			xdd=xpp1;
		else
			xdd=xpp;

		xprev=xcur;
		vprev=vcur;

		i+=1;
		px1 = x1;
		px2 = length * Math.sin(fi);
		py1 = (int) y1;
		py2 = -length * Math.cos(fi);
	}


	/**
	 * Returns {q_dot, q_ddot} for the angle alone. The inertia M is m*length²/4 plus D, and the
	 * torques combine gravity, cart-acceleration coupling through xdd, the control or disturbance
	 * term, and friction. Each call overwrites the fields fk, D and fc.
	 */
	public double[] dynamics(double y1, double y2) {
		double q=y1;   // q = Fi(0)
		double q_dot=y2;  // q_dot = omega(0)
		double q_ddot,fq,fcc,M;

		fk = 0;          // static friction force

		D=0;

		if(pd)
			fc = K_p*q+K_d*q_dot-fd*length+frict*q_dot;
		else
			fc =fd*length+frict*q_dot;

		M=0*(m*length*length)+(m*length*length)/4+D;
		fq=(m*grav*length/2)*Math.sin(q);
		fcc=(m*length)/2*xdd*Math.cos(q)+fc+fk;

		q_ddot= (fq-fcc)/M;

		double[] dxdt = {q_dot, q_ddot};
		return dxdt;
	}


	/**
	 * Returns derivatives of the cart-pole state, with m0 as cart mass and m as rod mass; fc is
	 * the horizontal force on the cart. The shared denominator 4*m0 + m*(4 - 3cos²fi) stays
	 * positive for positive masses, since cos² is at most 1.
	 */
	public double[] dynamics2d(double y1, double y2,double y3,double y4) {
		double x=y1;
		double fi=y2;
		double xd=y3;
		double fid=y4;
		double xd_d,fidd;


		if(pd)
			fc = -K_p*fi-K_d*fid-K_p1*x-K_d1*xd+fd;
		else
			fc =0+fd;

		xd_d= (2*length*m*Math.sin(fi)*fid*fid-4*fc-3*grav*m*Math.cos(fi)*Math.sin(fi))/(4*m0+4*m-3*m*Math.cos(fi)*Math.cos(fi));
		fidd= -3*(length*m*Math.cos(fi)*Math.sin(fi)*fid*fid-2*fc*Math.cos(fi)-2*grav*m0*Math.sin(fi)-2*grav*m*Math.sin(fi)  )/(length*(4*m0+4*m-3*m*Math.cos(fi)*Math.cos(fi)));

		double[] dxdt = {xd, fid,xd_d,fidd};

		return dxdt;
	}



	/**
	 * Classic fourth-order step: four dynamics evaluations at the start, two midpoints and the
	 * end, weighted 1,2,2,1 over 6. xdd stays fixed across the step.
	 */
	public double[] rungeKutta4(double[] y, double delt) {
		double[] kv1 = dynamics(y[0],y[1]);
		double[] kv2 = dynamics(y[0]+delt*kv1[0]/2,y[1]+delt*kv1[1]/2);
		double[] kv3 = dynamics(y[0]+delt*kv2[0]/2,y[1]+delt*kv2[1]/2);
		double[] kv4 = dynamics(y[0]+delt*kv3[0],y[1]+delt*kv3[1]);
		double dy1= (kv1[0]+2*(kv2[0]+kv3[0])+kv4[0])/6;
		double dy2= (kv1[1]+2*(kv2[1]+kv3[1])+kv4[1])/6;
		double yi1 = y[0]+delt*dy1;
		double yi2 = y[1]+delt*dy2;
		double[] yk = {yi1, yi2};
		return yk;
	}

	public double[] rungeKutta4p(double[] y, double delt) {
		double[] kv1 = dynamics2d(y[0],y[1],y[2],y[3]);
		double[] kv2 = dynamics2d(y[0]+delt*kv1[0]/2,y[1]+delt*kv1[1]/2,y[2]+delt*kv1[2]/2,y[3]+delt*kv1[3]/2);
		double[] kv3 = dynamics2d(y[0]+delt*kv2[0]/2,y[1]+delt*kv2[1]/2,y[2]+delt*kv2[2]/2,y[3]+delt*kv2[3]/2);
		double[] kv4 = dynamics2d(y[0]+delt*kv3[0],y[1]+delt*kv3[1],y[2]+delt*kv3[2],y[3]+delt*kv3[3]);
		double dy1= (kv1[0]+2*(kv2[0]+kv3[0])+kv4[0])/6;
		double dy2= (kv1[1]+2*(kv2[1]+kv3[1])+kv4[1])/6;
		double dy3= (kv1[2]+2*(kv2[2]+kv3[2])+kv4[2])/6;
		double dy4= (kv1[3]+2*(kv2[3]+kv3[3])+kv4[3])/6;

		double yi1 = y[0]+delt*dy1;
		double yi2 = y[1]+delt*dy2;
		double yi3 = y[2]+delt*dy3;
		double yi4 = y[3]+delt*dy4;
		double[] yk = {yi1, yi2,yi3,yi4};
		return yk;
	}


	/**
	 * Changes y in place and returns the same array.
	 */
	public double[] expEuler(double[] y, float delt) {
		double[] k = {0,0};
		double[] dy = {0,0};
		k = dynamics(y[0],y[1]);
		for (int i=0; i< k.length; i++) {
			dy[i] = delt*k[i];
			y[i] += dy[i];
		}
		return y;
	}

	public void cartMove(int screenX, int screenY) {
		if(dir)
			xcur=screenY;
		else
			xcur=screenX;
	}

	/**
	 * sim is not read; it behaves like the two-argument overload.
	 */
	public void cartMove(boolean sim,int screenX, int screenY) {
		if(dir)
			xcur=screenY;
		else
			xcur=screenX;
	}
	/**
	 * Only the one-dimensional state mo is reset; mo2d, the filters, i and fd keep their values.
	 */
	public void onRestart(double h, double initial,int midX) {

		y1 = h;
		mo[0] = initial;   // initial pendulum angle
		mo[1] = 0;         // initial pendulum speed
		t = 0;
		fi = mo[0];
		t = 0;
		x1 = 0; 
		xpp=0;
		xcur=midX;
		xprev=xcur;

	}

	public double getLength() {
		return length;
	}

	public double getFrict() {
		return frict;
	}

	public double getGrav() {
		return grav;
	}

	public double getY1() {
		return y1;
	}

	public double getX1() {
		return x1;
	}

	public double getFi() {
		return fi;
	}

	public int getPx1() {
		return px1;
	}

	public int getPy1() {
		return py1;
	}

	public double getPx2() {
		return px2;
	}

	public double getPy2() {
		return py2;
	}

	public double getDel() {
		return del;
	}
	public void setLength(double length) {
		this.length = length;
	}

	public void setFrict(double frict) {
		this.frict = frict;
	}

	public void setGrav(double grav) {
		this.grav = grav;
	}

	public void setY1(double y1) {
		this.y1 = y1;
	}

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public void setFi(double fi) {
		this.fi = fi;
	}

	public void setPx1(int px1) {
		this.px1 = px1;
	}

	public void setPy1(int py1) {
		this.py1 = py1;
	}

	public void setPx2(int px2) {
		this.px2 = px2;
	}

	public void setPy2(int py2) {
		this.py2 = py2;
	}

	public double getXpp() {
		return xpp;
	}


	public void setXpp(double xpp) {
		this.xpp = xpp;
	}


	public void setDelt(double delt) {
		this.dt=delt;
	}


	public double getT() {
		return t;
	}

	public void setXprev(int xprev) {
		this.xprev = xprev;
	}
	public void setXcur(int xcur) {
		this.xcur = xcur;
	}
	public double getDt() {
		return dt;
	}
	public void setM(double m) {
		this.m = m;
	}
	public void setM0(double m0) {
		this.m0 = m0;
	}

	public double getXpp1() {
		return xpp1;
	}

	public double getXpp3() {
		return xpp3;
	}

	public void setDisturb(boolean disturb) {
		this.disturb = disturb;
	}

	public int getPx1v() {
		return px1v;
	}
	public int getPy1v() {
		return py1v;
	}


}
