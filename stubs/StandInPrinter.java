// Stand-in printer: this machine has no printer, so this lookup offers one, the JDK's own
// PostScript stream print service, which writes what is printed to printout.ps in the working
// directory. It is on the classpath of the tests and of the README's run command, never in the
// product.
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

public class StandInPrinter extends PrintServiceLookup{
  private PrintService printer;

  public synchronized PrintService getDefaultPrintService(){
    if (printer == null){
      StreamPrintServiceFactory[] factories =
        StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript");
      try{
        printer = factories[0].getPrintService(new FileOutputStream("printout.ps"));
      }catch(IOException ex){
        throw new UncheckedIOException(ex);
      }
    }
    return printer;
  }

  public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes){
    return getPrintServices();
  }

  public PrintService[] getPrintServices(){
    return new PrintService[]{ getDefaultPrintService() };
  }

  public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes){
    return new MultiDocPrintService[0];
  }
}
