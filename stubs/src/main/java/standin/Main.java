// The start command: starts the game with the mods on the class path and prints what loaded.
package standin;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Game.start(args);
        System.out.println("Loaded mods: " + String.join(", ", Game.modIds())
                + (args.length > 0 ? " (optional: " + String.join(", ", args) + ")" : ""));
        System.out.print(Game.report());
    }
}
