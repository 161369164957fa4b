import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet{

	/** 当前的GameMidlet */
	public static GameMidlet midlet;
	/** 当前逻辑处理所在的Canvas */
	public static GameCanvas canvas;

	public GameMidlet()
	{
		// midlet is set first because the next lines pass it to Display.getDisplay.
		midlet = this;
		canvas = new GameCanvas();
		// 使当前的屏幕至前台，并启动相关线程
		Display.getDisplay(midlet).setCurrent(canvas);
		// The loop thread starts once here. startApp runs again after every pause and only
		// re-shows the canvas.
		new Thread(canvas).start();
	}

	public void startApp() {
		Display.getDisplay(midlet).setCurrent(canvas);
		canvas.showNotify();
	}

	public void pauseApp() {
		notifyPaused();
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	
}
