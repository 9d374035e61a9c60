/*
 * Constructing it prints the given text: the text is split into lines, the print dialog is shown,
 * and the printer job then calls print back for each page index.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class Print implements Printable{
  private String[] lines;

  public Print(String text){
    lines = text.split("\n");
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(this);
    if (job.printDialog()){
      try{
        job.print();
      }catch(PrinterException ex){}
    }
  }

  //Prints the text on one page, one text line per printed line, in a monospaced font
  public int print(Graphics g, PageFormat pf, int page){
    if (page > 0) return NO_SUCH_PAGE;
    g.setFont(new Font("Monospaced", Font.PLAIN, 10));
    int lineHeight = g.getFontMetrics().getHeight();
    int y = (int)pf.getImageableY();
    for(int i=0; i<lines.length; i++){
      // Advance before drawing: drawString's y is the text baseline, so the first line sits one
      // font height below the imageable top.
      y += lineHeight;
      g.drawString(lines[i], (int)pf.getImageableX(), y);
    }
    return PAGE_EXISTS;
  }
}
