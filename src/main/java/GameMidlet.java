import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet{

	/** 当前的GameMidlet */
	public static GameMidlet m;
	/** 当前逻辑处理所在的Canvas */
	public static GameCanvas p;

	public GameMidlet()
	{
		// m is set first because the next lines pass it to Display.getDisplay.
		m = this;
		p = new GameCanvas();
		// 使当前的屏幕至前台，并启动相关线程
		Display.getDisplay(m).setCurrent(p);
		// The loop thread starts once here. startApp runs again after every pause and only
		// re-shows the canvas.
		new Thread(p).start();
	}

	public void startApp() {
		Display.getDisplay(m).setCurrent(p);
		p.showNotify();
	}

	public void pauseApp() {
		notifyPaused();
		p.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	
}
