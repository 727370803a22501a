package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Printer;

import java.util.List;

/**
 * Builds three printer fixtures that differ only in name. newPrinters returns them in a new
 * mutable list.
 */
public class PrinterDataTest {

    /**
     * Each call builds new printers, so tests that change a printer do not affect each other.
     */
    public static List<Printer> newPrinters() {
        return Lists.newArrayList(newPrinter1(), newPrinter2(),newPrinter3());
    }

    public static Printer newPrinter1() {
        Printer printer = new Printer();
        printer.setName("Kitchen printer");
        return printer;
    }

    public static Printer newPrinter2() {
        Printer printer = new Printer();
        printer.setName("Bar printer");
        return printer;
    }

    public static Printer newPrinter3(){
        Printer printer = new Printer();
        printer.setName("Hotel printer");
        return printer;
    }
}
