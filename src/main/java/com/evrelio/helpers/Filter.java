package com.evrelio.helpers;

import java.util.ArrayDeque;

import Jama.Matrix;

/**
 * Filters for the cart's signals: a moving average of the change per call, a Kalman filter
 * fusing position and measured acceleration, and a delay line.
 */
public class Filter {

	private int n;
	private double[] past; //the last n values passed to avFilt
	private int ip;
	private ArrayDeque<Double> line = new ArrayDeque<Double>(); //delay line
	private double delayed;
	private Matrix x = new Matrix(3, 1); //state estimate [position; velocity; acceleration]
	private Matrix p = Matrix.identity(3, 3); //its covariance

	/**
	 * n is the filtering length; type names the filter's use ("Kalman" or ""), and each method
	 * serves either.
	 */
	public Filter(int n, String type) {
		this.n = n;
		past = new double[n];
	}

	/**
	 * Averaged change per call over the last n calls: (v - the value passed n calls before) / n.
	 */
	public double avFilt(double v) {
		double d = (v - past[ip]) / n;
		past[ip] = v;
		ip = (ip + 1) % n;
		return d;
	}

	/**
	 * One Kalman step of the constant-acceleration model over dt. z is the measurement
	 * [position; acceleration], sdevp and sdeva their standard deviations, sdevm the model's.
	 */
	public double[][] kalmanFilt(double dt, double[][] z, double sdevp, double sdeva, double sdevm) {
		Matrix f = new Matrix(new double[][] {{1, dt, dt * dt / 2}, {0, 1, dt}, {0, 0, 1}});
		Matrix h = new Matrix(new double[][] {{1, 0, 0}, {0, 0, 1}});
		Matrix g = new Matrix(new double[][] {{dt * dt / 2}, {dt}, {1}});
		Matrix q = g.times(g.transpose()).times(sdevm * sdevm);
		Matrix r = new Matrix(new double[][] {{sdevp * sdevp, 0}, {0, sdeva * sdeva}});
		// predict, then correct with the measurement
		x = f.times(x);
		p = f.times(p).times(f.transpose()).plus(q);
		Matrix k = p.times(h.transpose()).times(h.times(p).times(h.transpose()).plus(r).inverse());
		x = x.plus(k.times(new Matrix(z).minus(h.times(x))));
		p = Matrix.identity(3, 3).minus(k.times(h)).times(p);
		return x.getArrayCopy();
	}

	/**
	 * Gives back the value passed round(del/dt) calls before, 0 until that many have come.
	 */
	public double delay(double v, double del, double dt) {
		long steps = Math.round(del / dt);
		line.add(v);
		while (line.size() > steps)
			delayed = line.poll();
		return delayed;
	}
}
