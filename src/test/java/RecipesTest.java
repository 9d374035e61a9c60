/*
 * Tests drive the Recipes program through its Swing components as a user would. Each test starts
 * it on the event thread as main does, finds windows by title and widgets by type and position,
 * changes them on the event thread and clicks buttons. It then checks the editor pane's folded
 * text and the stock file's bytes. Before each test the seed is copied and any stock.txt deleted,
 * so start-up must write the seed into stock.txt; after each test every window is disposed. Form
 * fields are picked by index, so the tests depend on the order the form lays them out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the program's windows as a user would. Surefire runs it in target/test-run, which holds
 * a copy of lib/recipe/nstock.txt, so the repo's stock file is never written.
 */
public class RecipesTest {
  private static final File SEED = new File("lib/recipe/nstock.txt");
  private static final File STOCK = new File("lib/recipe/stock.txt");
  private String seed;

  @Before
  public void startAsMainDoes() throws Exception {
    SEED.getParentFile().mkdirs();
    // The source is resolved against the basedir system property, while the target is relative to
    // the working directory.
    Recipes.copyFile(new File(System.getProperty("basedir"), "lib/recipe/nstock.txt"), SEED);
    // Every test starts with no stock.txt; delete simply returns false when the file is absent.
    STOCK.delete();
    seed = read(SEED);
    // invokeAndWait returns only after main has run on the event thread; window() still polls in
    // case the frame is not yet showing.
    SwingUtilities.invokeAndWait(() -> Recipes.main(new String[0]));
  }

  @After
  public void closeAllWindows() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // Disposing every window, dialogs included, stops a form or message left open from being
      // found by the next test.
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  @Test
  public void startSeedsTheStockAndShowsTheRecipeTheComboShows() throws Exception {
    assertEquals(seed, read(STOCK));
    JComboBox<?> recipes = all(window("Recipes"), JComboBox.class).get(0);
    List<Object> names = new ArrayList<>();
    for (int i = 0; i < recipes.getItemCount(); i++) names.add(recipes.getItemAt(i));
    assertEquals(List.of("Agarose gel 1%", "PBS buffer", "TAE buffer 50x"), names);
    assertEquals("Agarose gel 1%", recipes.getSelectedItem());
    assertTrue(shown(), shown().startsWith("Agarose gel 1% Agarose 1 gram (g)"));
  }

  @Test
  public void selectShowsTheChosenRecipe() throws Exception {
    select("PBS buffer");
    assertEquals("PBS buffer NaCl 8 gram (g) KCl 200 milligram (mg) Na2HPO4 1.44 gram (g)"
        + " KH2PO4 240 milligram (mg) Tween 20 1 millilitre (ml) Total volume 1 litre (l)"
        + " Note: Adjust pH to 7.4.", shown());
  }

  @Test
  public void cookScalesEveryAmountToTheGivenVolume() throws Exception {
    select("PBS buffer");
    // 2500 ml from a 1 litre recipe is a factor of 2.5: NaCl 8 g becomes 20.0 g, KCl 200 mg
    // becomes 500.0 mg, and the total 2500 ml shows as 2.5 litre.
    cook("2500", "millilitre (ml)");
    assertEquals("PBS buffer NaCl 20.0 gram (g) KCl 500.0 milligram (mg) Na2HPO4 3.6 gram (g)"
        + " KH2PO4 600.0 milligram (mg) Tween 20 2.5 millilitre (ml) Total volume 2.5 litre (l)"
        + " Note: Adjust pH to 7.4.", shown());
    cook("1", "litre (l)");
    assertTrue(shown(), shown().contains("NaCl 8.0 gram (g) KCl 200.0 milligram (mg)"));
    assertTrue(shown(), shown().contains("Total volume 1.0 litre (l)"));
    // 500 ul is 1/2000 of the recipe: units step down where an amount falls below 0.1.
    cook("500", "microlitre (ul)");
    // NaCl 8 g / 2000 = 0.004 g, below 0.1, so it shows as 4.0 mg; KCl 200 mg / 2000 = 0.1 mg is
    // not below 0.1 and stays in mg.
    assertTrue(shown(), shown().contains("NaCl 4.0 milligram (mg) KCl 0.1 milligram (mg)"));
    assertTrue(shown(), shown().contains("Tween 20 0.5 microlitre (ul) Total volume 0.5 millilitre (ml)"));
    String cooked = shown();
    // Cook with an empty volume must leave the pane exactly as it was.
    cook("", "litre (l)");
    assertEquals(cooked, shown());
  }

  @Test
  public void clearBlanksThePane() throws Exception {
    click(window("Recipes"), "Clear");
    assertEquals("", shown());
  }

  @Test
  public void newRecipeIsAppendedAndListed() throws Exception {
    click(window("Recipes"), "New");
    Window form = window("New Recipe");
    fill(form, "Tris-HCl 1 M", "Tris base", "121.14", "1");
    onEdt(() -> {
      all(form, JComboBox.class).get(0).setSelectedItem("gram (g)");
      // By layout order, combo 0 is the first reagent row's unit and combo 11 the total volume's
      // unit.
      all(form, JComboBox.class).get(11).setSelectedItem("litre (l)");
      all(form, JTextArea.class).get(0).setText("Adjust pH to 8.0\nwith HCl\nStore at 4 C\n");
      return null;
    });
    click(form, "Save");
    assertFalse(form.isDisplayable());
    // The new record is appended after the seed as tab-separated rows; the total 1 is written as
    // 1.0, and the note's line breaks become spaces with the trailing one dropped.
    assertEquals(seed + "Stock Name\tTris-HCl 1 M\nTris base\t121.14\tgram (g)\n"
        + "Total volume\t1.0\tlitre (l)\nNote\tAdjust pH to 8.0 with HCl Store at 4 C\n", read(STOCK));
    select("Tris-HCl 1 M");
    assertTrue(shown(), shown().startsWith("Tris-HCl 1 M Tris base 121.14 gram (g) Total volume 1.0 litre (l)"));
  }

  @Test
  public void newRecipeWithAMissingOrWrongValueIsNotSaved() throws Exception {
    // Cases: blank name, blank total, non-numeric amount, non-numeric total; each must keep the
    // form open and the stock unchanged.
    String[][] entries = {{" ", "Tris base", "121.14", "1"},
                          {"Tris-HCl 1 M", "Tris base", "121.14", " "},
                          {"Tris-HCl 1 M", "Tris base", "121.1a", "1"},
                          {"Tris-HCl 1 M", "Tris base", "121.14", "one"}};
    for (String[] entry : entries) {
      click(window("Recipes"), "New");
      Window form = window("New Recipe");
      fill(form, entry[0], entry[1], entry[2], entry[3]);
      click(form, "Save");
      assertTrue(entry[0] + entry[2] + entry[3], form.isDisplayable());
      assertEquals(seed, read(STOCK));
      // Disposing the form makes the next pass's lookup find the newly opened form, since window()
      // skips windows that are not showing.
      onEdt(() -> { form.dispose(); return null; });
    }
  }

  @Test
  public void editReplacesTheRecipeInPlaceAndKeepsTheOthers() throws Exception {
    click(window("Recipes"), "Edit");
    Window form = window("New Recipe");
    List<JTextField> fields = all(form, JTextField.class);
    // Edit opens the same form, titled New Recipe, loaded with the selected recipe, which at start
    // is the first one.
    assertEquals("Agarose gel 1%", fields.get(24).getText());
    assertEquals("Agarose", fields.get(0).getText());
    assertEquals("1", fields.get(1).getText());
    assertEquals("100.0", fields.get(23).getText());
    assertEquals("Melt, cool to 60 C and pour", all(form, JTextArea.class).get(0).getText());
    onEdt(() -> { fields.get(1).setText("2"); return null; });
    click(form, "Save");
    // Only the edited recipe changes: its amount becomes 2 and its total is written back as 100.0;
    // all other text stays byte for byte.
    assertEquals(seed.replace("Agarose\t1\t", "Agarose\t2\t").replace("Total volume\t100\t", "Total volume\t100.0\t"),
        read(STOCK));
  }

  @Test
  public void saveThatCannotWriteSaysSoAndKeepsTheStockAndTheForm() throws Exception {
    File blocked = new File("lib/recipe/stock.txt.tmp");
    // A directory occupying stock.txt.tmp is what this test relies on to make the save fail.
    blocked.mkdir();
    try {
      click(window("Recipes"), "New");
      Window form = window("New Recipe");
      fill(form, "Tris-HCl 1 M", "Tris base", "121.14", "1");
      AbstractButton save = button(form, "Save");
      // invokeLater, not click: the save shows a modal message, and invokeAndWait would block
      // until that message closed.
      SwingUtilities.invokeLater(save::doClick);
      click(window("Message"), "OK");
      assertTrue(form.isDisplayable());
      assertEquals(seed, read(STOCK));
    } finally {
      // Removing the directory in finally lets later tests save even if an assertion fails.
      blocked.delete();
    }
  }

  @Test
  public void printWritesTheRecipeLinesToThePrinter() throws Exception {
    select("PBS buffer");
    AbstractButton print = button(window("Recipes"), "Print");
    // The print dialog is modal too, so the click is queued and the dialog is then found by title.
    SwingUtilities.invokeLater(print::doClick);
    click(window("Print"), "Print");
    File printout = new File("printout.ps");
    // Printing finishes after the click returns, so this polls up to 100 times at 100 ms, about 10
    // s, for printout.ps to exist and contain the %%EOF end marker.
    for (int i = 0; i < 100 && !(printout.exists() && read(printout).contains("%%EOF")); i++) Thread.sleep(100);
    String ps = read(printout);
    for (String line : new String[] {"PBS buffer", "NaCl        8       gram (g)", "Note: Adjust pH to 7.4."}) {
      StringBuilder hex = new StringBuilder("<");
      // The test expects each drawn string in the PostScript as its ASCII bytes in hex inside
      // angle brackets, so each expected line is encoded the same way.
      for (byte b : line.getBytes(StandardCharsets.US_ASCII)) hex.append(String.format("%02x", b));
      assertTrue(line, ps.contains(hex + ">"));
    }
  }

  @Test
  public void updateUnitsStepsOneUnitUpAndNoneAboveLitreOrGram() throws Exception {
    // ARecipe is an inner class, so it is created through the Recipes frame, on the event thread.
    Recipes.ARecipe recipe = onEdt(() -> ((Recipes) window("Recipes")).new ARecipe());
    String[][] before = {{"a", "1500000", "microlitre (ul)"}, {"b", "2000", "milligram (mg)"},
                         {"c", "5000", "gram (g)"}, {"Total volume", "2500", "millilitre (ml)"}};
    for (String[] c : before) {
      recipe.componentsName.add(c[0]);
      recipe.componentsAmout.add(c[1]);
      recipe.componentsUnits.add(c[2]);
    }
    recipe.updateUnits();
    // 1500000 ul steps once to 1500.0 ml, not on to litres; 2000 mg becomes 2.0 g; 5000 g has no
    // unit above gram and keeps its text; the total 2500 ml becomes 2.5 l.
    assertArrayEquals(new Object[] {"1500.0", "2.0", "5000", "2.5"}, recipe.componentsAmout.toArray());
    assertArrayEquals(new Object[] {"millilitre (ml)", "gram (g)", "gram (g)", "litre (l)"},
        recipe.componentsUnits.toArray());
    assertEquals(2.5, recipe.totalAmount, 0);
    assertEquals("litre (l)", recipe.totalAmoutUnit);
  }

  private void select(String name) throws Exception {
    // Setting the selected item fires the combo's listeners as a user's choice would.
    onEdt(() -> { all(window("Recipes"), JComboBox.class).get(0).setSelectedItem(name); return null; });
  }

  private void cook(String volume, String unit) throws Exception {
    Window frame = window("Recipes");
    onEdt(() -> {
      // By layout order, text field 0 is the volume to cook and combo 1 its unit.
      all(frame, JTextField.class).get(0).setText(volume);
      all(frame, JComboBox.class).get(1).setSelectedItem(unit);
      return null;
    });
    click(frame, "Cook");
  }

  /** Fills the recipe name, the first reagent row and the total in the New/Edit form. */
  private void fill(Window form, String name, String reagent, String amount, String total) throws Exception {
    List<JTextField> fields = all(form, JTextField.class);
    onEdt(() -> {
      fields.get(24).setText(name);
      fields.get(0).setText(reagent);
      fields.get(1).setText(amount);
      fields.get(23).setText(total);
      return null;
    });
  }

  /** The pane's text as a reader sees it, white space folded. */
  private String shown() throws Exception {
    JEditorPane pane = all(window("Recipes"), JEditorPane.class).get(0);
    // Reads the whole document, then collapses whitespace runs to one space and trims the ends, so
    // tab-separated columns compare as single spaces.
    return onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).replaceAll("\\s+", " ").trim());
  }

  private void click(Window w, String text) throws Exception {
    AbstractButton b = button(w, text);
    // doClick runs the button's listeners on the event thread, and onEdt waits until they return.
    onEdt(() -> { b.doClick(); return null; });
  }

  private AbstractButton button(Window w, String text) throws Exception {
    // Returns the first match in depth-first component order; a missing button fails the test.
    for (AbstractButton b : all(w, AbstractButton.class)) if (text.equals(b.getText())) return b;
    throw new AssertionError("no button " + text);
  }

  /** The showing window with this title; waits for it, since the print dialog opens later. */
  private Window window(String title) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        // Only frames and dialogs carry titles; any other window gets null and never matches.
        String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
        if (title.equals(t) && w.isShowing()) return w;
      }
      // 100 tries of 100 ms give a window about 10 s to appear.
      Thread.sleep(100);
    }
    throw new AssertionError("no window " + title);
  }

  private static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      // The recursion runs after the type check, so a matching container's own children follow it;
      // this depth-first order fixes the indexes the tests use.
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }

  private static <T> T onEdt(Callable<T> task) throws Exception {
    FutureTask<T> future = new FutureTask<>(task);
    SwingUtilities.invokeAndWait(future);
    // get rethrows any exception from the task wrapped in an ExecutionException, so failures
    // inside the task still fail the test.
    return future.get();
  }

  private static String read(File f) throws Exception {
    // ISO-8859-1 maps each byte to one char, so any file reads without decoding errors and
    // compares byte for byte.
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
  }
}
