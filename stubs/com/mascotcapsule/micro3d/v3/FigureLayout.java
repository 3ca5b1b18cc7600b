/*
 * Stand-in for the Mascot Capsule v3 renderer's FigureLayout: holds the view transform.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans trans = new AffineTrans();

    public FigureLayout() {
        trans.setIdentity();
    }

    public AffineTrans getAffineTrans() {
        return trans;
    }

    public void setAffineTrans(AffineTrans trans) {
        this.trans = trans;
    }
}
