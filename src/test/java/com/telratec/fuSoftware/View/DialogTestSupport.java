package com.telratec.fuSoftware.View;

import com.telratec.fuSoftware.FxTestBase;

import java.util.concurrent.CompletableFuture;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

/** Clicks menu items and dialog buttons by their names-bundle texts. */
abstract class DialogTestSupport extends FxTestBase {

    /** Fires the main-window menu item with the text of the key; returns when its handler returns. */
    static CompletableFuture<Void> clickMenu(String key) {
        return fxLater(() -> {
            MenuBar bar = (MenuBar) getPrimaryStage().getScene().lookup(".menu-bar");
            MenuItem item = bar.getMenus().stream().flatMap(m -> m.getItems().stream())
                    .filter(i -> text(key).equals(i.getText())).findFirst().orElseThrow();
            item.fire();
            return null;
        });
    }

    /** Fires the button with the given text in the window; returns when its handler returns. */
    static CompletableFuture<Void> click(Stage stage, String buttonText) {
        return fxLater(() -> {
            ((Button) stage.getScene().getRoot().lookupAll(".button").stream()
                    .filter(b -> buttonText.equals(((Button) b).getText())).findFirst().orElseThrow()).fire();
            return null;
        });
    }

    /** Finds a node of the window by its fx:id; call it on the JavaFX thread. */
    static Node lookup(Stage stage, String id) {
        return stage.getScene().lookup("#" + id);
    }

    static void waitClosed(Stage stage) throws InterruptedException {
        waitUntil(() -> !stage.isShowing(), "closing " + stage.getTitle());
    }
}
