/*
 * Declares paired setters and getters for a configuration holding a period, a cache size and four
 * timing values named Tw, Twd, Tr and Ta.
 */
package modules;

/**
 * Interface to microPEPE processor configuration methods.
 */
public interface IPepeCfg {
  public void setPeriod(int p);
  public void setCacheSize(int s);
  public void setTw(int t);
  public void setTwd(int t);
  public void setTr(int t);
  public void setTa(int t);
  /**
   * Each getter matches one setter above; the interface fixes no units or ranges.
   */
  public int getPeriod();
  public int getCacheSize();
  public int getTw();
  public int getTwd();
  public int getTr();
  public int getTa();
}
