/*
 * Pairs one Scorm chapter with a list of Scorm units. Nothing links the two, so callers must fill
 * both consistently.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import java.util.List;

/**
 * 课程目录：章及其下的单元
 */
public class Directory {
	private Scorm mScorm;
	private List<Scorm> mScorms;

	public Scorm getmScorm() {
		return mScorm;
	}

	public void setmScorm(Scorm mScorm) {
		this.mScorm = mScorm;
	}

	public List<Scorm> getmScorms() {
		return mScorms;
	}

	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}
}
