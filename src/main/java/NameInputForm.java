/*
 * Asks for a name of up to ten characters for a high-score entry. Its one command stores the typed
 * text at the given slot and row, asks the host to show the high-score table, and then returns the
 * display to the screen it came from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameInputForm extends Form implements CommandListener {

	Displayable returnScreen;
	TextField nameField;
	GameLoop host;
	int slot, row;
	
	public NameInputForm(Displayable returnScreen, int slot, int row, GameLoop host) {
		super(Texts.highscoreText);
		this.returnScreen = returnScreen;
		this.slot = slot;
		this.row = row;
		this.host = host;
		nameField = new TextField(Texts.enterNamesText, null, 10, 0);
		append(nameField);
		addCommand(new Command(Texts.nextText, Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Every command is handled the same way, so an empty string is stored if nothing was typed.
	 */
	public void commandAction(Command command, Displayable displayable) {
		HighScores.setEntry(slot, row, nameField.getString(), true);
		host.showHighscore();	
		GameLoop.getGameHandler().show(returnScreen);
	}

}
