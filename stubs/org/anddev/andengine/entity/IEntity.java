package org.anddev.andengine.entity;

/**
 * Stand-in for AndEngine GLES1 (no renderer): a node of the scene tree.
 */
public interface IEntity {
	float getX();

	float getY();

	void setPosition(float pX, float pY);
}
