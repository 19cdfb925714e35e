package org.syridor.dx2e_programmer.models;

public class JsonProcessor{
	private Structs_Surface structarray;

	public JsonProcessor(Structs_Surface structarray, String path, Model model){		
		this.structarray = structarray;
	}
	
	/**
	 * Returns the struct that was given to be saved.
	 */
	public Structs_Surface retrieveStructFromFile(){
          return structarray;
     }
	
	public void saveJsonFile(){
	}
	
}
