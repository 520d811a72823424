package com.uy.bugwar2;

import com.uy.bugwar2.scene.Const;
import com.uy.bugwar2.server.GameServer;

import java.io.IOException;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in game server, points the server setting at
 * it, launches BugWarActivity under Robolectric and prints the scene on screen. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends GameTestSupport {

	@Test
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, which getPort reads back.
		GameServer server = new GameServer(0);
		server.start();
		launch();
		// Saved after launch and before anything connects, so a later online tap uses this server.
		mActivity.updateStrData(Const.DATA_SERVER_HOST, "127.0.0.1");
		mActivity.updateIntData(Const.DATA_SERVER_PORT, server.getPort());
		play(1);
		System.out.println("Game server stand-in on 127.0.0.1:" + server.getPort());
		System.out.println("Scene: " + scene().getClass().getSimpleName() + ", background "
				+ scene().getBackground().getSprite().getTextureRegion().getAssetPath());
		print(scene(), "  ");
		server.close();
	}

	private static void print(Entity pEntity, String pIndent) {
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			Entity child = pEntity.getChild(i);
			String line = pIndent;
			if (child instanceof Sprite) {
				line += ((Sprite) child).getTextureRegion().getAssetPath();
				if (child instanceof TiledSprite) {
					line += " tile " + ((TiledSprite) child).getCurrentTileIndex();
				}
			} else if (child instanceof Text) {
				line += "\"" + ((Text) child).getText().replace("\n", " / ") + "\"";
			} else {
				line += "layer";
			}
			// Coordinates and sizes are rounded to whole pixels.
			line += " at " + Math.round(child.getX()) + "," + Math.round(child.getY());
			if (child instanceof RectangularShape) {
				line += " size " + Math.round(((RectangularShape) child).getWidth()) + "x" + Math.round(((RectangularShape) child).getHeight());
			}
			System.out.println(line + (child.isVisible() ? "" : " (hidden)"));
			print(child, pIndent + "  ");
		}
	}
}
