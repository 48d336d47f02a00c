package pl.lorriro.zielone.library;

/**
 * Status code and body of one API answer.
 */
public class SPResult {
    private int resultCode;
    private String resultString = "";

    public SPResult(){
    }

    public SPResult(int resultCode, String resultString){
        this.resultCode = resultCode;
        this.resultString = resultString;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
