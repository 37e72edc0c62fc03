/*
 * Pairs an ad network name with an integer weight; VideoAdManager adds these weights together and
 * picks one entry in proportion to its share.
 */
package cymezo.dorletor.ad.entity;

public class AdWeight {
	private String mAdName;
	private int mWeight;
	
	public AdWeight(){
		
	}
	
	public AdWeight(String adName, int weight){
		mAdName = adName;
		mWeight = weight;
	}
	
	public String getAdName(){
		return mAdName;
	}
	
	public int getWeight(){
		return mWeight;
	}
	
	public void setAdName( String adName){
		mAdName = adName;
	}

	public void setWeight( int weight){
		mWeight = weight;
	}
}
