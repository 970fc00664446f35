function getText(){
	this.returnBefore=function(){
		return "àâäéèêëîïôöùûüç"
	}
	this.returnAfter=function(){
		return "aaaeeeeiioouuuc"
	}
	this.toString=function(){
		return "getText"
	}
}
