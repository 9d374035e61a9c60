/*
 * Shows recipes kept in a tab-separated stock file under lib/recipe, scales a chosen recipe to a
 * total volume the user enters, and lets the user edit or add recipes in a form window. At startup
 * loadNames collects the recipe names, creating stock.txt from nstock.txt when it is absent.
 * Selecting a name builds an ARecipe by rescanning the file, and Cook calls ARecipe.update, which
 * rescales every amount and then lets updateUnits shift units up or down. addRecipe.save rebuilds
 * every stored recipe from the file, replaces or appends the edited one, writes them all through a
 * temporary file, and then opens a fresh main frame. currentRecipe is the state shared by the
 * display and by the Edit, Print, Cook and Save actions.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.html.HTMLEditorKit;

public class Recipes extends JFrame {
  private javax.swing.JEditorPane jep;
  private javax.swing.JComboBox jcb1, jcb2;
  private javax.swing.JTextField jtf1;
  /**
   * Names from the "Stock Name" lines in file order; save walks this list to rebuild the whole
   * file.
   */
  private Vector allNames = new Vector(200);
  /**
   * Replaced on each selection and by addRecipe.save; Edit, Print and Cook all act on whatever it
   * holds.
   */
  private ARecipe currentRecipe;
  /**
   * units and uScale are parallel: an amount in units[i] times uScale[i] gives millilitres, so 250
   * microlitres becomes 0.25 ml.
   */
  private String[] units = { "microlitre (ul)", "millilitre (ml)", "litre (l)"};
  private double[] uScale = {0.001, 1, 1000};
  private Color
    silver = new Color(200,210,190),
    silver2 = new Color(190,210,200);

  private static Recipes _instance;

  /**
   * Creates the frame on the first call and returns that same frame afterwards.
   */
  public static Recipes getRecipes() {
    if (_instance == null) {
      _instance = new Recipes();
    }

    return _instance;
  }

  private Recipes(){
    // Must run first, because the combo box and the default recipe are both built from allNames.
    loadNames();

    //Set up the GUI properties
    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    int h = screenSize.height;
    // On a 1920x1080 screen this gives 1500 by 730 pixels, placed 40 px from the left and 216 px
    // down.
    setSize(screenSize.width*3/4+60, h*3/4-80);
    setLocation(40, h/5);
    setIconImage(kit.getImage("icon.gif"));
    setTitle("Recipes");
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){ dispose(); }
    });

    JPanel cp = (JPanel)getContentPane();
    cp.setLayout(new BorderLayout());

    JLabel lb1 = new JLabel("Select a recipe");
    String[] stocks = new String[allNames.size()];
    stocks = (String[]) allNames.toArray(stocks);
    // Sorting is case-insensitive, so the combo order can differ from the order in the file.
    Arrays.sort(stocks, String.CASE_INSENSITIVE_ORDER);
    // stocks must hold at least one name; the default is the first one the sorted combo box shows.
    currentRecipe = new ARecipe(stocks[0]);
    jcb1 = new JComboBox(stocks);
    jcb1.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        String st = (String) jcb1.getSelectedItem();
        // Rebuilding from disk drops any scaling an earlier Cook applied.
        currentRecipe = new ARecipe(st);
        jep.setText(currentRecipe.toString());
      }
    });

    //Other buttons in the top panel
    JButton but1 = new JButton("Edit");
    but1.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The form is prefilled from currentRecipe, so it shows scaled amounts if Cook has run.
        new addRecipe(currentRecipe);
      }
    });

    JButton but2 = new JButton("New");
    but2.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        new addRecipe();
      }
    });

    JButton but3 = new JButton("Print");
    but3.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        new Print(currentRecipe.toString2().trim());
      }
    });

    JPanel p1 = new JPanel();
    p1.add(lb1);
    p1.add(jcb1);
    p1.add(but1);
    p1.add(but2);
    p1.add(but3);

    p1.setBackground(silver);
    lb1.setBackground(silver);
    jcb1.setBackground(Color.white);
    but1.setBackground(silver);
    but2.setBackground(silver);
    but3.setBackground(silver);
    cp.add(p1, "North");

    jep = new JEditorPane();
    jep.setEditable(false);
    HTMLEditorKit kit2 =  new HTMLEditorKit();
    jep.setEditorKit(kit2);
    jep.setText(currentRecipe.toString());
    cp.add(new JScrollPane(jep), "Center");

    JLabel lb2 = new JLabel("Input your total volume: ");
    jtf1 = new JTextField(12);
    jcb2 = new JComboBox(units);
    // Index 1 makes millilitres the default unit.
    jcb2.setSelectedIndex(1);

    JButton but4 = new JButton("Cook");
    but4.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        String am = jtf1.getText();
        String um = (String)jcb2.getSelectedItem();
        // A blank entry skips scaling and only redisplays the recipe.
        if (am != null && am.trim().length()>0){
          for(int i=0; i<units.length; i++){
            // uScale turns the entry into millilitres; non-numeric text leaves the recipe unscaled.
            try{
              // Only the selected unit's index matches; entering 2 with litre chosen passes 2000
              // ml to update.
              if (um.equals(units[i])) currentRecipe.update(uScale[i]*new Double(am));
            }catch(NumberFormatException ex){
              JOptionPane.showMessageDialog(Recipes.this, "The total volume must be a number.");
            }
          }
        }
        // Runs even after a bad number, so the unchanged recipe stays on screen.
        jep.setText(currentRecipe.toString());
      }
    });

    JButton but5 = new JButton("Clear");
    but5.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Only the view is blanked; currentRecipe is kept, so Cook or a new selection shows it
        // again.
        clear();
      }
    });

    JPanel p2 = new JPanel();
    p2.add(lb2);
    p2.add(jtf1);
    p2.add(jcb2);
    p2.add(but4);
    p2.add(but5);

    p2.setBackground(silver2);
    lb2.setBackground(silver2);
    jtf1.setBackground(Color.white);
    jcb2.setBackground(silver2);
    but4.setBackground(silver2);
    but5.setBackground(silver2);
    cp.add(p2, "South");
  }

  /**
   * Each line starting with "Stock Name" adds its second tab-separated token. Any exception,
   * including a failed copy of the seed file, ends reading silently and keeps the names read so
   * far.
   */
  public void loadNames(){
    File path = new File("lib","recipe");
    File fl = new File(path, "stock.txt");
    try{
      if (!fl.exists()){
        copyFile(new File("lib/recipe/nstock.txt"), fl);
      }

      FileReader frd = new FileReader(fl);
      LineNumberReader lnr = new LineNumberReader(frd);
      String inLine = null;

      while((inLine = lnr.readLine())!=null){
        // indexOf(...) == 0 acts as a starts-with test.
        if(inLine.indexOf("Stock Name", 0) == 0){
          StringTokenizer snt = new StringTokenizer(inLine, "\t");
          snt.nextToken();
          allNames.add(snt.nextToken());
        }
      }

      lnr.close();
      frd.close();
    } catch (Exception ex) {}
  }

  public void clear(){
    jep.setText(" ");
  }

  /**
   * One recipe: three parallel vectors hold each component line's name, amount as text, and unit,
   * with the "Total volume" row among them. totalAmount and totalAmoutUnit mirror that row.
   */
  public class ARecipe{
    String
      stockName;
    Vector
      componentsName = new Vector(20),
      componentsAmout = new Vector(20),
      componentsUnits = new Vector(20);
    double
      totalAmount;
    String
      totalAmoutUnit;
    /**
     * A single space counts as blank, so no note line is shown until one is set.
     */
    String
      note = " ";

    /**
     * Used by save, which fills the fields directly.
     */
    public ARecipe(){}

    /**
     * Scans the whole file: found turns on at the Stock Name line with this name and off at the
     * next Stock Name line. If a name appears twice, the components of both blocks are appended.
     */
    public ARecipe(String st){
      stockName = st;
      File path = new File("lib","recipe");
      File fl = new File(path, "stock.txt");
      String inLine = null;
      FileReader frd;
      LineNumberReader lnr;

      try{
        frd = new FileReader(fl);
        lnr = new LineNumberReader(frd);
        boolean found = false;

        while((inLine = lnr.readLine())!=null){
          // The component test runs before the Stock Name test, so a header line never lands in
          // the vectors; each component line must hold three tab-separated fields.
          if(found && inLine.indexOf("Note", 0) != 0 && inLine.indexOf("Stock Name", 0) != 0){
            StringTokenizer snt = new StringTokenizer(inLine, "\t");
                    componentsName.add(snt.nextToken());
                    componentsAmout.add(snt.nextToken());
                    componentsUnits.add(snt.nextToken());
                }else if(found && inLine.indexOf("Note", 0) == 0){
          // substring(5) drops "Note" and the tab after it.
          note = inLine.substring(5);
        }
          if(inLine.indexOf("Stock Name", 0) == 0){
            StringTokenizer snt = new StringTokenizer(inLine, "\t");
            snt.nextToken();
            if (st.equals(snt.nextToken())){
              found = true;
            }else{
                found = false;
            }
          }

        }
        lnr.close();
        frd.close();
      }catch(IOException ex){}

      //Retrieve the total amount and units
      for(int i=0; i<componentsName.size(); i++){
        if(((String)componentsName.get(i)).equals("Total volume")){
          totalAmount = (new Double((String)componentsAmout.get(i))).doubleValue();
          totalAmoutUnit = (String)componentsUnits.get(i);
        }
      }
    }

    /**
     * Rows alternate between the two background colours, because c cycles 0,1,0,1; a note that is
     * not blank follows as a paragraph.
     */
    public String toString(){
    int c = 0;
    String[] color = new String[2];
    color[0] = "#949cce";
    color[1] = "#bdc6de";
      String st = "<html><h4>" + stockName + "</h4>" + "<table>";
      for(int i=0; i<componentsName.size(); i++){
        if(c == 2) c = 0;
        st += "<tr bgcolor = " + color[c] + ">" + "<td>" + componentsName.get(i)+ "</td>"
                    + "<td>" + componentsAmout.get(i) +"</td>"
                    + "<td>" + componentsUnits.get(i) + "</td>" +"</tr>";
        c++;
      }
      st += "</table>";
      if (note != null && note.trim().length() > 0){
        st += "<p>Note: " + note + ".";
      }
      st += "</html>";
      return st;
    }

    /**
     * Plain-text form for printing, with fixed runs of spaces between columns.
     */
    public String toString2(){
      String st = stockName + "\n";
      for(int i=0; i<componentsName.size(); i++){
        st +=  componentsName.get(i) + "        "
                  + componentsAmout.get(i) +"       "
                  + componentsUnits.get(i) + "\n";
      }
      if (note != null && note.trim().length() > 0) st += "Note: " + note + ".";
      return st;
    }

    /**
     * newAmount is in millilitres. The factor is newAmount over the stored total in millilitres: a
     * 500 ml total cooked to 2000 gives 4, and every amount, the total row included, is multiplied
     * by 4.
     */
    public void update(double newAmount){
      //Convertion the amount unit to the unit used in the stock file
      double am;
      double ap = totalAmount;
      for(int i=0; i<units.length; i++){
          // A total whose unit is not a volume unit is used as it stands.
          if (totalAmoutUnit.equals(units[i])) ap = totalAmount*uScale[i];
      }

      //Update amounts
      am = newAmount / ap;
      for(int i=0; i<componentsAmout.size(); i++){
        double app = am* (new Double((String)componentsAmout.get(i))).doubleValue();
        // Inserting and then removing the next element replaces index i in place; rounding keeps
        // six decimal places.
        componentsAmout.insertElementAt((new Double(Math.round(app*1e6)/1e6)).toString(), i);
        componentsAmout.removeElementAt(i+1);
      }

      //Retrieve the new total amount and units
      for(int i=0; i<componentsName.size(); i++){
        if(((String)componentsName.get(i)).equals("Total volume")){
          totalAmount = (new Double((String)componentsAmout.get(i))).doubleValue();
          totalAmoutUnit = (String)componentsUnits.get(i);
        }
      }

      //Unit chage part
      updateUnits();
    }

    /**
     * An amount above 1000 moves one unit up and is divided by 1000; an amount below 0.1 moves one
     * unit down and is multiplied by 1000. Only one step is taken per call, and other units, such
     * as litre above 1000, stay as they are.
     */
    public void updateUnits(){
      //To alter the unit in case the volume is too big/small.
      double nwamount = 0;
      String upUnit = null;
      for(int i=0; i<componentsAmout.size(); i++){
        nwamount = (new Double((String)componentsAmout.get(i))).doubleValue();
        upUnit = (String)componentsUnits.get(i);

        if(nwamount >1000){
          if(upUnit.equals("millilitre (ml)")){
            // 2000 ml becomes 2000000000/1e6/1000 = 2.0 litre.
            componentsAmout.insertElementAt((new Double(Math.round(nwamount*1e6)/1e6/1000)).toString(), i);
            componentsAmout.removeElementAt(i+1);
            componentsUnits.insertElementAt("litre (l)", i);
            componentsUnits.removeElementAt(i+1);
          }
          if(upUnit.equals("microlitre (ul)")){
            componentsAmout.insertElementAt((new Double(Math.round(nwamount*1e6)/1e6/1000)).toString(), i);
            componentsAmout.removeElementAt(i+1);
            componentsUnits.insertElementAt("millilitre (ml)", i);
            componentsUnits.removeElementAt(i+1);
          }
          if(upUnit.equals("milligram (mg)")){
            componentsAmout.insertElementAt((new Double(Math.round(nwamount*1e6)/1e6/1000)).toString(), i);
            componentsAmout.removeElementAt(i+1);
            componentsUnits.insertElementAt("gram (g)", i);
            componentsUnits.removeElementAt(i+1);
          }
        }

        if(nwamount < 0.1){
          if(upUnit.equals("litre (l)")){
                // 0.05 litre becomes Math.round(50000.0)/1000.0 = 50.0 ml, keeping three decimals
                // of the smaller unit.
                componentsAmout.insertElementAt((new Double(Math.round(nwamount*1e6)/1000.0)).toString(), i);
            componentsAmout.removeElementAt(i+1);
                componentsUnits.insertElementAt("millilitre (ml)", i);
            componentsUnits.removeElementAt(i+1);
          }
          if(upUnit.equals("millilitre (ml)")){
            componentsAmout.insertElementAt((new Double(Math.round(nwamount*1e6)/1000.0)).toString(), i);
            componentsAmout.removeElementAt(i+1);
            componentsUnits.insertElementAt("microlitre (ul)", i);
            componentsUnits.removeElementAt(i+1);
          }
          if(upUnit.equals("gram (g)")){
            componentsAmout.insertElementAt((new Double(Math.round(nwamount*1e6)/1000.0)).toString(), i);
            componentsAmout.removeElementAt(i+1);
            componentsUnits.insertElementAt("milligram (mg)", i);
            componentsUnits.removeElementAt(i+1);
          }
        }
      }

      //Retrieve the new total amount and units
      for(int i=0; i<componentsName.size(); i++){
        if(((String)componentsName.get(i)).equals("Total volume")){
          totalAmount = (new Double((String)componentsAmout.get(i))).doubleValue();
          totalAmoutUnit = (String)componentsUnits.get(i);
        }
      }
    }
  }

  /**
   * Form window for a recipe. Row i holds its name in jtfs[2*i] and its amount in jtfs[2*i+1]; the
   * last row is the fixed "Total volume" row, whose unit list offers only volume units.
   */
  public class addRecipe{
    int numFields = 12;//"numFields" is the number of total number of reagents you want to have
    JTextField[]
    jtfs = new JTextField [2*numFields];
    JComboBox[]
      jcbs = new JComboBox[numFields];
    /**
     * save maps the selected index back into units2, so each combo box's order must match units2;
     * the first three entries of units3 match too.
     */
    String[]
    units2 ={"microlitre (ul)", "millilitre (ml)", "litre (l)", "gram (g)", "milligram (mg)"},
    units3 ={"microlitre (ul)", "millilitre (ml)", "litre (l)"};
    JLabel reName = new JLabel("Recipe Name");
    JTextField rntf = new JTextField(20);
    JTextArea ntf = new JTextArea(3,20);

    public addRecipe(){
      Toolkit kit = Toolkit.getDefaultToolkit();
      Dimension screenSize = kit.getScreenSize();
      int h = screenSize.height;
      int w = screenSize.width;
      final JFrame jf = new JFrame();
      // 80% of the screen, offset by 10% from the top-left corner.
      jf.setSize(w * 4 / 5, h * 4 / 5 - 20);
      jf.setLocation(w / 10, h / 10);
      jf.setIconImage(kit.getImage("icon.gif"));
      jf.setTitle("New Recipe");
      jf.addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent e){
          jf.dispose();
        }
      });
      JPanel p = new JPanel();
      p.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.gridx = 0;
      gbc.gridy = 0;
      p.add(new JLabel("Reagent Name"), gbc);

      gbc.gridx = 1;
      gbc.gridy = 0;
      p.add(new JLabel("Amount"), gbc);

      gbc.gridx = 2;
      gbc.gridy = 0;
      p.add(new JLabel("Unit"), gbc);

      for(int i=0; i<numFields; i++){
        gbc.gridx = 0;
        gbc.gridy = i + 1;
        jtfs[2*i] = new JTextField(20);//"20" is the number of columns
        p.add(jtfs[2*i], gbc);

        gbc.gridx = 1;
        gbc.gridy = i + 1;
        jtfs[2*i+1] = new JTextField(20);
        p.add(jtfs[2*i+1], gbc);

        gbc.gridx = 2;
        gbc.gridy = i + 1;
        if(i<numFields-1){
          jcbs[i] = new JComboBox(units2);
        }else{
          jcbs[i] = new JComboBox(units3);
        }
        jcbs[i].setSelectedIndex(0);
        p.add(jcbs[i], gbc);
      }

    // The total row's name field is locked and holds "Total volume", set by clearTable. The
    // light-yellow fields mark the recipe name and total amount, which save requires.
    jtfs[2*numFields-2].setEditable(false);
      jtfs[0].setBackground(new Color(255, 255, 204));
      jtfs[1].setBackground(new Color(255, 255, 204));
      jtfs[2*numFields-1].setBackground(new Color(255, 255, 204));
      rntf.setBackground(new Color(255, 255, 204));
      ntf.setLineWrap(true);

      gbc.gridx = 0;
      gbc.gridy = numFields + 1;
      p.add(reName, gbc);

      gbc.gridx = 1;
      gbc.gridy = numFields + 1;
      p.add(rntf, gbc);

      gbc.gridx = 0;
      gbc.gridy = numFields + 2;
      p.add(new JLabel("Note:"), gbc);

      gbc.gridx = 1;
      gbc.gridy = numFields + 2;
      p.add(ntf, gbc);

      //Add two buttons: "Save" and "Clear"
      JButton jbtn1 = new JButton("Save");
      jbtn1.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // save returns true on invalid input or a failed write, so the form then stays open.
          boolean noSave = save();
          if(!noSave){
          jf.dispose();
          }
        }
      });
      JButton jbtn2 = new JButton("Clear");
      jbtn2.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          clearTable();
        }
      });

      gbc.gridx = 1;
      gbc.gridy = numFields + 3;
      p.add(jbtn1, gbc);

      gbc.gridx = 2;
      gbc.gridy = numFields + 3;
      p.add(jbtn2, gbc);

      // Has to run after the fields exist, to put the fixed total label in place.
      clearTable();//Initialize the table

      jf.getContentPane().add(p);
      jf.setVisible(true);
    }

    /**
     * Opens a second, fully built form and fills it in; this object shows no window of its own.
     * The last component is skipped because save writes the Total volume row last, and that row's
     * value goes into the total fields instead.
     */
    public addRecipe(ARecipe rcp){
      addRecipe mainClass = new addRecipe();
      mainClass.rntf.setText(rcp.stockName);
      for(int i=0; i<rcp.componentsName.size()-1; i++){
        mainClass.jtfs[2*i].setText((String)rcp.componentsName.get(i));
        mainClass.jtfs[2*i+1].setText((String)rcp.componentsAmout.get(i));
        mainClass.jcbs[i].setSelectedItem(rcp.componentsUnits.get(i));
      }
      mainClass.ntf.setText(removeLineBreak(rcp.note));
      // The total shows as double text, for example "500.0".
      mainClass.jtfs[2*numFields-1].setText(""+rcp.totalAmount);
      mainClass.jcbs[numFields-1].setSelectedItem(rcp.totalAmoutUnit);
    }

    /**
     * Fields get a single space; save trims before testing, so a space counts as empty.
     */
    public void clearTable(){
      for(int i=0; i<numFields-1; i++){
        jtfs[2*i].setText(" ");
        jtfs[2*i+1].setText(" ");
      }
      jtfs[2*(numFields-1)].setText("Total volume");
      jtfs[2*numFields-1].setText(" ");
    }

    /**
     * Trims, then replaces each newline with a space, so "a\nb" becomes "a b". Notes must stay on
     * one line because the reader takes a note from one Note line.
     */
    public String removeLineBreak(String ist){
      String ost = ist.trim();
      int lineBreak = ost.indexOf("\n");
      while(lineBreak >-1 && lineBreak < ost.length()-1){
        ost = ost.substring(0, lineBreak) + " " + ost.substring(lineBreak+1);
        lineBreak = ost.indexOf("\n");
      }
      return ost;
    }

    public boolean save(){//Return true if the entrance is invalid or could not be saved
      File path = new File("lib","recipe");
      File fl = new File(path, "stock.txt");
      boolean invalidEntry = false;

      //Check to see if any value is missed
      if(rntf.getText().trim().length() == 0) invalidEntry = true;
      if(jtfs[2*numFields-1].getText().trim().length() == 0) invalidEntry = true;
      try{ new Double(jtfs[2*numFields-1].getText()); }catch(NumberFormatException ex){ invalidEntry = true; }

      // A row with a name but no amount, or an amount but no name, is invalid; as is an amount
      // with any character other than digits or a dot.
      for(int i=0; i<numFields-1; i++){
        if(jtfs[2*i].getText().trim().length() > 0 && jtfs[2*i+1].getText().trim().length()==0)
            { invalidEntry = true; }
      if(jtfs[2*i].getText().trim().length() == 0 && jtfs[2*i+1].getText().trim().length()>0)
          {invalidEntry = true;}

      //Make sure that the amount fields contain numbers, not alphabets
        if(hasAlphabet(jtfs[2*i+1].getText())){
          invalidEntry = true;
        }
      }

      if(!invalidEntry){
        //Build the recipe from the form fields
        currentRecipe = new ARecipe();
        currentRecipe.stockName = rntf.getText();
        for(int i=0; i<numFields-1; i++){
          if(jtfs[2*i].getText().trim().length() >0
               && jtfs[2*i+1].getText().trim().length() >0){
            currentRecipe.componentsName.add(jtfs[2*i].getText().trim());
          currentRecipe.componentsAmout.add(jtfs[2*i+1].getText().trim());
            currentRecipe.componentsUnits.add(units2[jcbs[i].getSelectedIndex()]);
          }
        }
        currentRecipe.note = removeLineBreak(ntf.getText());
        currentRecipe.totalAmount = new Double(jtfs[2*numFields-1].getText()).doubleValue();
        currentRecipe.totalAmoutUnit = (String)jcbs[numFields-1].getSelectedItem();

        //Decide whether this is an update or a new entry
        boolean getNew = true;
        Vector completStock = new Vector(100);//Used for save all information.
        ARecipe tmp;
        // Each stored recipe is re-read from the file. A name equal to the form's name after
        // trimming is replaced in its place; otherwise the new recipe goes at the end, so a
        // renamed recipe adds an entry and keeps the old one.
        for(int i=0; i<allNames.size(); i++){
          tmp = new ARecipe((String)allNames.get(i));
          if(tmp.stockName.trim().equals(currentRecipe.stockName.trim())) {
            completStock.add(currentRecipe);
            getNew = false;
          }else{
            completStock.add(tmp);
          }
        }
        if(getNew) completStock.add(currentRecipe);

        //Save the complet stock to local disk, through a temporary file so a failed write keeps
        //the old stock file whole.
        File tmpFl = new File(path, "stock.txt.tmp");
        try{
          FileWriter fwr = new FileWriter(tmpFl);
          BufferedWriter bwr = new BufferedWriter(fwr);
          String newContent = null;

          for(int i=0; i<completStock.size(); i++){
            String name = ((ARecipe)completStock.get(i)).stockName;
            Vector rnme = ((ARecipe)completStock.get(i)).componentsName;
            Vector ramount = ((ARecipe)completStock.get(i)).componentsAmout;
            Vector runits = ((ARecipe)completStock.get(i)).componentsUnits;
            // Writes the layout that loadNames and the ARecipe constructor read: a Stock Name
            // line, tab-separated component lines, the total row, and then a Note line.
            newContent = "Stock Name\t" + name + "\n";
            for(int j=0; j<rnme.size(); j++){
              newContent += rnme.get(j) + "\t" +
                                ramount.get(j) + "\t" +
                                runits.get(j) + "\n";
            }
            // Recipes read from the file already carry the total row among their components, so it
            // is added only for a recipe built from the form.
            if(newContent.indexOf("Total volume") == -1){
              newContent += "Total volume\t"
                          + ((ARecipe)completStock.get(i)).totalAmount + "\t"
                          + ((ARecipe)completStock.get(i)).totalAmoutUnit + "\n";
            }
            newContent += "Note\t" + ((ARecipe)completStock.get(i)).note + "\n";
            bwr.write(newContent, 0, newContent.length());
          }
          bwr.close();
          // stock.txt is replaced only after the whole temporary file has been written and closed.
          Files.move(tmpFl.toPath(), fl.toPath(), StandardCopyOption.REPLACE_EXISTING);

        }catch(IOException ex){
          JOptionPane.showMessageDialog(Recipes.this, "The stock file could not be saved: " + ex.getMessage());
          return true;
        }

        //Exit and update the main list
        dispose();
        _instance = new Recipes();
        _instance.show();
      }
      return invalidEntry;
    }

    /**
     * True when any character of the trimmed text is not a digit or a dot, so "1.5" passes while
     * "-2" and "1e3" fail; blank text gives false. Setting i to the length ends the loop at the
     * first such character.
     */
    public boolean hasAlphabet(String ist){
      boolean yes = false;
      if(ist.trim().length() >0){
        String tmp = ist.toLowerCase().trim();
        String ref = "1234567890.";
        int sign = 0;

        for(int i=0; i<tmp.length(); i++){
          sign = 0;
          String subtmp = tmp.substring(i,i+1);
          for(int j=0; j<ref.length(); j++){
            if(subtmp.equals(ref.substring(j, j+1))) {sign = sign +1;}
          }
          if(sign==0){
            yes = true;
            i = tmp.length();
          }
        }
      }
      return yes;
    }
  }

  /**
   * Copies in 1 KB chunks; an exception passes to the caller.
   */
  public static void copyFile(File oldFle, File nwFle) throws Exception{
    FileInputStream inStream = new FileInputStream(oldFle);
    FileOutputStream outStream = new FileOutputStream(nwFle);
    byte buffer[] = new byte[1024];
    int len = 0;
    while((len = inStream.read(buffer))!=-1){
            outStream.write(buffer,0,len);
    }
    inStream.close();
    outStream.close();
  }

  public static void main(String[] args){
    // Builds a frame directly rather than through getRecipes.
    Recipes frame1 = new Recipes();
    frame1.show();
  }
}
