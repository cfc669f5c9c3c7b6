/**
 * Holds the game's German user-facing strings as public static fields: button and menu labels,
 * loading and version labels, the intro title, and a story ending with the keys used for steering,
 * firing and throwing. It also holds the credits, a victory message and four enemy quotes. The
 * fields are not final, so any class can reassign them at run time. introTitle and
 * messageFromLordText end in two line breaks, so text appended to them starts after an empty line.
 */
public abstract class Texts {
    public static String backText = "Zurueck";
    public static String nextText = "Weiter";
    public static String menuText = "Menue";
    public static String highscoreText = "Highscore";
    public static String enterNamesText = "Namen eingeben";
    public static String yesText = "Ja";
    public static String noText = "Nein";
    public static String versionText = "Version: ";
    public static String loadingText = "loading...";
    public static String introTitle = "(T)Raumschiff Surprise - Periode 1\n\n";

    public static String victoryText = "Die Marsianer sind besiegt! " +
            "Käse-Sahne für alle!";

    public static String creditsText =
            "© Example Pictures\n" +
                    "\n" +
                    "Published by\n" +
                    "Sample Publishing\n" +
                    "www.publisher.example\n" +
                    "\n" +
                    "Developed by Demo Studio\n" +
                    "www.studio.example";

    public static String storyText =
            "Wir schreiben das Jahr 2304 in einer weit entfernten Galaxis. " +
                    "Die Mannschaft der \"(T)Raumschiff Surprise\" hat ein Fax bekommen. " +
                    "Der Befehl lautet: \"Rettet die Erde!\". Haben Sie denn überhaupt Zeit " +
                    "für so was? Ja, Sie haben! Und das größte Abenteuer der Menschheit beginnt... " +
                    "Taxi, bitte!" +
                    "\n\n" +
                    "Steuere das SpaceTaxi per Steuerkreuz oder mit den Tasten 2, 4, 6 und 8.\n" +
                    "Bediene den Laser mit der Feuertaste oder der 5, und werfe Lampen nach den Gegnern mit 7.";

    public static String messageFromLordText = "Nachricht von \nLord Jens Maul:\n\n";

    public static String[] enemyQuotes = new String[]{
            "\"Die Schweine versuchen unsere Blockade zu durchbrechen. " +
                    "Zerquetschen! Sofort zerquetschen!\"",

            "\"Die Erdenwürmer dürfen nicht lebend über den See kommen. " +
                    "Alle Einheiten auf Gefechtsstation!\"",

            "\"Die Feiglinge versuchen sich in die Canyons zu verdrücken. " +
                    "Sofort nachsetzen\"",

            "\"Grrr - alles muss man selber machen. " +
                    "Euer letztes Stündlein hat geschlagen!\""
    };
}
