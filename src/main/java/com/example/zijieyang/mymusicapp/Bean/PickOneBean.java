package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds one choosable item: a symbol string and whether it is selected.
 */
public class PickOneBean {

    private String symbol;
    private boolean isSelected;


    public String getSymbol() {
        return symbol;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
